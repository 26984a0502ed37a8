package app.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a clip result tree: one contour with the contours directly inside it as children
 * (holes under outer contours, islands under holes).
 */
public class Ring {

	private final Contour contour = new Contour();
	private final List<Ring> children = new ArrayList<>();
	private Ring parent;
	private boolean open;

	public Contour getContour() {
		return contour;
	}

	public Contour getPoints() {
		return contour;
	}

	public List<Ring> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Levels of nesting below this ring: 0 without children, 1 when it has holes, 2 when a hole
	 * holds an island, and so on.
	 */
	public int getDepth() {
		int depth = 0;
		for (Ring child : children) {
			depth = Math.max(depth, child.getDepth() + 1);
		}
		return depth;
	}

	public Ring getParent() {
		return parent;
	}

	public void addChild(Ring child) {
		child.parent = this;
		children.add(child);
	}

	/**
	 * Children of the root are outer contours; every other level alternates.
	 */
	public boolean isHole() {
		boolean hole = true;
		for (Ring node = parent; node != null; node = node.parent) {
			hole = !hole;
		}
		return hole;
	}

	public boolean isOpen() {
		return open;
	}

	void setOpen(boolean open) {
		this.open = open;
	}
}
