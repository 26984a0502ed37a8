package app.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of a clip result tree. Its own contour stays empty; getRings lists every node of the tree.
 */
public class Mesh extends Ring {

	private final List<Ring> rings = new ArrayList<>();

	public List<Ring> getRings() {
		return rings;
	}

	public void clear() {
		rings.clear();
		getChildren().clear();
		getContour().clear();
	}
}
