package app.view;

import app.util.DoubleList;
import app.util.IdSet;

/**
 * Collects a polygon outline as points and edges: points on the outer and inner side of a
 * profile, and the edges that connect them by index.
 */
public class PolygonBuilder {
	/** x, y pairs of all points, in the order they were added. */
	public final DoubleList points = new DoubleList();
	/** Index pairs of the edges. */
	public final IdSet edges = new IdSet();
	/** 1 for outer points, -1 for inner points, 0 for free points, by index. */
	public final IdSet sides = new IdSet();

	private int add(double x, double y, int side) {
		points.add(x);
		points.add(y);
		sides.add(side);
		return points.size() / 2 - 1;
	}

	/**
	 * Adds a free point at base (x, y) shifted by (dx, dy).
	 */
	public int addPoint(double x, double y, double dx, double dy) {
		return add(x + dx, y + dy, 0);
	}

	public int addOuterPoint(double x, double y) {
		return add(x, y, 1);
	}

	public int addInnerPoint(double x, double y) {
		return add(x, y, -1);
	}

	public void connect(int from, int to) {
		edges.add(from);
		edges.add(to);
	}

	public int getPointCount() {
		return points.size() / 2;
	}
}
