package app.geometry;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A set of contours, as given to and returned by the clipper and the offsetter.
 */
public class PathList extends ArrayList<Contour> {

	public PathList() {
	}

	public PathList(int capacity) {
		super(capacity);
	}

	public PathList(Collection<? extends Contour> paths) {
		super(paths);
	}
}
