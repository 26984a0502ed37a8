package app.outline;

import app.collision.Point;
import app.collision.Wall2;

/**
 * Movement of the first wall of a chain, shifted as a whole (the position is its start joint),
 * while the other walls of the chain that meet it stretch: a neighbour whose length is locked
 * keeps its length (its moved end stays on a circle around its fixed end), a neighbour that keeps
 * its direction (walls-only) keeps it (its moved end stays on its line). With no such neighbour
 * the wall moves freely; with two the position is where both hold.
 */
public final class WallChainOutline implements Outline {
	/** Constraints on the start joint: lines (kind 0: x, y, dx, dy) or circles (kind 1: x, y, r). */
	private final int[] kinds = new int[2];
	private final double[][] params = new double[2][];
	private int count;
	/** Where the start joint is when the drag begins. */
	private final double startX, startY;

	public WallChainOutline(Wall2[] chain) {
		Wall2 moved = chain[0];
		startX = moved.start.posX;
		startY = moved.start.posY;
		double shiftX = moved.end.posX - moved.start.posX;
		double shiftY = moved.end.posY - moved.start.posY;
		for (int i = 1; i < chain.length && count < 2; i++) {
			Wall2 wall = chain[i];
			if (wall == null || wall == moved) {
				continue;
			}
			// The neighbour's fixed end, seen from the start joint: the previous wall's start, or the
			// next wall's end less the shift from the moved wall's start to its end.
			double fixedX, fixedY;
			if (wall.end == moved.start) {
				fixedX = wall.start.posX;
				fixedY = wall.start.posY;
			} else if (wall.start == moved.end) {
				fixedX = wall.end.posX - shiftX;
				fixedY = wall.end.posY - shiftY;
			} else {
				continue;
			}
			if (wall.isLocked()) {
				kinds[count] = 1;
				params[count++] = new double[] {fixedX, fixedY, wall.getLength()};
			} else if (wall.isMoveLocked()) {
				kinds[count] = 0;
				params[count++] = new double[] {fixedX, fixedY, startX - fixedX, startY - fixedY};
			}
		}
	}

	/** The positions where both constraints hold, as x,y pairs (only with two constraints). */
	private double[] crossings() {
		double[] a = params[0], b = params[1];
		if (kinds[0] == 1 && kinds[1] == 1) {
			return Geometry.crossCircles(a[0], a[1], a[2], b[0], b[1], b[2]);
		}
		if (kinds[0] == 0 && kinds[1] == 0) {
			double s = crossLines(a, b);
			return Double.isNaN(s) ? new double[0] : new double[] {a[0] + s * a[2], a[1] + s * a[3]};
		}
		double[] line = kinds[0] == 0 ? a : b, circle = kinds[0] == 0 ? b : a;
		double[] t = Geometry.crossCircle(circle[0], circle[1], circle[2], line[0], line[1], line[0] + line[2], line[1] + line[3]);
		double[] points = new double[t.length * 2];
		for (int i = 0; i < t.length; i++) {
			points[2 * i] = line[0] + t[i] * line[2];
			points[2 * i + 1] = line[1] + t[i] * line[3];
		}
		return points;
	}

	/** Parameter on line a where it meets line b; NaN when parallel. */
	private static double crossLines(double[] a, double[] b) {
		double den = a[2] * b[3] - a[3] * b[2];
		if (Math.abs(den) < 1e-12) {
			return Double.NaN;
		}
		return ((b[0] - a[0]) * b[3] - (b[1] - a[1]) * b[2]) / den;
	}

	private Outline single() {
		double[] p = params[0];
		return kinds[0] == 1 ? new RadialCursor(p[0], p[1], p[2]) : new LineOutline(p[0], p[1], p[0] + p[2], p[1] + p[3]);
	}

	@Override
	public void setPosition(Point out, double x, double y) {
		if (count == 0) {
			Cursor2.DEFAULT.setPosition(out, x, y);
		} else if (count == 1) {
			single().setPosition(out, x, y);
		} else {
			double[] points = crossings();
			int i = Geometry.nearest(points, x, y);
			out.x = i < 0 ? startX : points[i];
			out.y = i < 0 ? startY : points[i + 1];
		}
	}

	@Override
	public boolean isValid(double x, double y) {
		if (count == 0) {
			return true;
		}
		if (count == 1) {
			return single().isValid(x, y);
		}
		double[] points = crossings();
		int i = Geometry.nearest(points, x, y);
		return i >= 0 && Math.hypot(points[i] - x, points[i + 1] - y) < Geometry.EPS;
	}

	@Override
	public boolean isInside(Point p) {
		return isValid(p.x, p.y);
	}

	@Override
	public Point find(Point out, double originX, double originY, double x1, double y1, double x2, double y2) {
		if (count == 0) {
			return Cursor2.DEFAULT.find(out, originX, originY, x1, y1, x2, y2);
		}
		if (count == 1) {
			return single().find(out, originX, originY, x1, y1, x2, y2);
		}
		return Geometry.nearestOnSegment(out, crossings(), originX, originY, x1, y1, x2, y2);
	}
}
