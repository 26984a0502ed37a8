package app.outline;

import app.collision.Point;

/**
 * A joint between two walls whose lengths are both locked: it can only sit where the two lengths
 * meet, at one of the (at most two) points at distance r1 from the first wall's far end and r2
 * from the second's.
 */
public final class SegmentCursor implements Outline {
	private final double[] points;

	private SegmentCursor(double[] points) {
		this.points = points;
	}

	/**
	 * When the lengths cannot meet, the joint keeps to the point at r1 from (x1, y1) towards
	 * (x2, y2).
	 */
	public static Outline create(double x1, double y1, double x2, double y2, double r1, double r2) {
		double[] points = Geometry.crossCircles(x1, y1, r1, x2, y2, r2);
		if (points.length == 0) {
			double d = Math.hypot(x2 - x1, y2 - y1);
			return d == 0 ? new PointCursor(x1 + r1, y1) : new PointCursor(x1 + (x2 - x1) * r1 / d, y1 + (y2 - y1) * r1 / d);
		}
		return new SegmentCursor(points);
	}

	@Override
	public void setPosition(Point out, double x, double y) {
		int i = Geometry.nearest(points, x, y);
		out.x = points[i];
		out.y = points[i + 1];
	}

	@Override
	public boolean isValid(double x, double y) {
		int i = Geometry.nearest(points, x, y);
		return Math.hypot(points[i] - x, points[i + 1] - y) < Geometry.EPS;
	}

	@Override
	public boolean isInside(Point p) {
		return isValid(p.x, p.y);
	}

	@Override
	public Point find(Point out, double originX, double originY, double x1, double y1, double x2, double y2) {
		return Geometry.nearestOnSegment(out, points, originX, originY, x1, y1, x2, y2);
	}
}
