/*
 * Wraps a polygon clipper whose per-vertex Z value packs two 32-bit ints, so every point produced
 * by the clipper still records which source edges it came from. setPoint stores doubled values,
 * zFill builds an intersection's Z from the values shared by each input edge, and halfIndex and
 * decodeInto recover them. Paths are added with addGraphEdges or addShapeEdges before buildShape,
 * buildBounds or unionShape runs the clipper.
 */
package app.collision;

import app.geometry.Clipper;
import app.geometry.ClipperImpl;
import app.geometry.Contour;
import app.geometry.PathList;
import app.geometry.PathPoint;
import app.math.ClipperUtils;

public class ConstraintBuilder implements Clipper.ZFillCallback {
	private final ClipperImpl graph;
	
	public ConstraintBuilder () {
		graph = new ClipperImpl(4);
		graph.setZFillFunction(this);
	}
	
	/**
	 * Picks the int shared by both points: the low half of k1 if it matches either half of k2,
	 * otherwise the high half of k1, then halves it to undo the doubling done by setPoint.
	 */
	public static int halfIndex (PathPoint.Point k1, PathPoint.Point k2) {
		int x = (int) k1.getZ();
		int y = (int) (k1.getZ() >> 32);
		int x2 = (int) k2.getZ();
		int y2 = (int) (k2.getZ() >> 32);
		return (x == x2 || x == y2 ? x : y) / 2;
	}
	
	private static int pickCoordinate (PathPoint.Point k1, PathPoint.Point k2) {
		int x = (int) k1.getZ();
		int y = (int) (k1.getZ() >> 32);
		int x2 = (int) k2.getZ();
		int y2 = (int) (k2.getZ() >> 32);
		return x == x2 || x == y2 ? x : y;
	}
	
	public static void decodeInto (PathPoint.Point k1, PathPoint.Point k2, int[] coords) {
		int x = (int) k1.getZ();
		int y = (int) (k1.getZ() >> 32);
		int x2 = (int) k2.getZ();
		int y2 = (int) (k2.getZ() >> 32);
		int value = x == x2 || x == y2 ? x : y;
		coords[0] = value / 2;
		// Slot 1 is the parity plus 2 when negative; value -3 gives {-1, 3, -3}, because Java's -3
		// % 2 is -1, and value 7 gives {3, 1, 7}.
		coords[1] = (value % 2 == 0 ? 0 : 1) + (value < 0 ? 2 : 0);
		coords[2] = value;
	}
	
	public static void setPoint (PathPoint.Point destination, int geoX, int geoY) {
		packPoint(destination, geoX * 2, geoY * 2);
	}
	
	// Packs x into the high and y into the low 32 bits
	private static void packPoint (PathPoint.Point destination, int x, int y) {
		long value = 0;
		value |= x;
		value <<= 32;
		value |= 0xffffffffL & y;
		destination.setZ(value);
	}

	// Moves the low half of each previous point into the high half of the next one
	public static void propagateLinks (Contour selection) {
		// Only high halves are rewritten, so reading an already updated previous point still
		// yields its original low half.
		for (int i = 0, index = selection.size() - 1; i < selection.size(); index = i, i++) {
			PathPoint.Point k = (PathPoint.Point) selection.get(i);
			long id = ((PathPoint.Point) selection.get(index)).getZ() << 32;
			long x = 0xffffffffL & k.getZ();
			k.setZ(id | x);
		}
	}
	
	@Override
	public void zFill (PathPoint.Point pt1, PathPoint.Point pt2, PathPoint.Point pt3, PathPoint.Point pt4, PathPoint.Point destination) {
		// The id shared by the first edge goes into the high half and the id from the second edge
		// into the low half.
		int x = pickCoordinate(pt1, pt2);
		int y = pickCoordinate(pt3, pt4);
		packPoint(destination, x, y);
	}
	
	public void addGraphEdges (Contour grid, Clipper.ClipRole role) {
		graph.addPath(grid, role, true);
	}
	
	public void addShapeEdges (PathList composite, Clipper.ClipRole role) {
		graph.addPaths(composite, role, true);
	}
	
	public void unionShape (PathList composite) {
		graph.execute(Clipper.ClipOp.UNION, composite, Clipper.FillRule.POSITIVE, Clipper.FillRule.POSITIVE);
	}
	
	public PathList buildShape () {
		return ClipperUtils.executeDifference(graph);
	}
	
	public PathList buildBounds () {
		return ClipperUtils.unionPaths(graph);
	}
}
