package geom;

import app.collision.Point;
import app.math.MathUtil;

/**
 * Where a joint shared by two walls can go when one wall keeps its length: the points at
 * distance radiusA from (ax, ay) and radiusB from (bx, by).
 */
public final class Slider {
	private final double ax, ay, radiusA;
	private final double[] points;

	private Slider(double ax, double ay, double radiusA, double[] points) {
		this.ax = ax;
		this.ay = ay;
		this.radiusA = radiusA;
		this.points = points;
	}

	public static Slider slide(double ax, double ay, double bx, double by, double radiusA, double radiusB) {
		return new Slider(ax, ay, radiusA, MathUtil.circleIntersections(ax, ay, radiusA, bx, by, radiusB, null));
	}

	/**
	 * Writes the possible point nearest to (x, y) into result; when the two lengths cannot meet,
	 * the point at distance radiusA from (ax, ay) in the direction of (x, y).
	 */
	public void computeInto(Point result, double x, double y) {
		if (points != null) {
			boolean first = MathUtil.squaredDistance(x, y, points[0], points[1]) <= MathUtil.squaredDistance(x, y, points[2], points[3]);
			result.setXY(first ? points[0] : points[2], first ? points[1] : points[3]);
			return;
		}
		double length = MathUtil.length(x - ax, y - ay);
		if (MathUtil.isZero(length))
			result.setXY(ax + radiusA, ay);
		else
			result.setXY(ax + (x - ax) * radiusA / length, ay + (y - ay) * radiusA / length);
	}
}
