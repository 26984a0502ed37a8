package app.geometry;

/**
 * Boolean operations on polygons with fixed-point coordinates. Paths are added as subject or
 * clip, then one operation combines them into a flat list or a tree of contours.
 */
public interface Clipper {

	enum ClipOp {
		INTERSECTION, UNION, DIFFERENCE, XOR
	}

	enum ClipRole {
		SUBJECT, CLIP
	}

	/**
	 * How overlapping and self-crossing parts of one operand are filled.
	 */
	enum FillRule {
		EVEN_ODD, NON_ZERO, POSITIVE, NEGATIVE
	}

	/**
	 * Corner style of the offsetter.
	 */
	enum JoinType {
		SQUARE, ROUND, MITER
	}

	/**
	 * How the offsetter treats a path: as a filled polygon, as a closed line, or as an open line
	 * with the given ends.
	 */
	enum EndType {
		CLOSED_POLYGON, CLOSED_LINE, OPEN_BUTT, OPEN_SQUARE, OPEN_ROUND
	}

	/**
	 * Sets z on a vertex that the operation creates where edge bot1-top1 crosses edge bot2-top2.
	 */
	interface ZFillCallback {
		void zFill(PathPoint.Point bot1, PathPoint.Point top1, PathPoint.Point bot2, PathPoint.Point top2, PathPoint.Point pt);
	}

	/**
	 * Returns false, and adds nothing, when the path cannot enclose an area.
	 */
	boolean addPath(Contour path, ClipRole role, boolean closed);

	/**
	 * Returns true when at least one path was added.
	 */
	boolean addPaths(PathList paths, ClipRole role, boolean closed);

	void clear();

	/**
	 * Replaces the content of solution with the result contours: outer contours counter-clockwise
	 * (positive area, see Contour.getArea), holes clockwise.
	 */
	boolean execute(ClipOp op, PathList solution, FillRule subjectFill, FillRule clipFill);

	/**
	 * Like execute, with the result as a tree of outer contours and their holes.
	 */
	boolean executeTree(ClipOp op, Mesh solution, FillRule subjectFill, FillRule clipFill);
}
