/*
 * Pins the dragged point to the one stored position: every request snaps there, only positions
 * within Geometry.EPS of it are allowed, and barrier hits test just that point.
 */
package app.outline;

import app.collision.Point;

/**
 * A point that cannot move: the only allowed position is (x, y).
 */
public class PointCursor implements Outline {
	/**
	 * Holds x then y, the flat pair layout nearestOnSegment takes.
	 */
	private final double[] point;

	public PointCursor(double x, double y) {
		this.point = new double[] {x, y};
	}

	@Override
	public void setPosition(Point out, double x, double y) {
		out.x = point[0];
		out.y = point[1];
	}

	@Override
	public boolean isValid(double x, double y) {
		return Math.hypot(x - point[0], y - point[1]) < Geometry.EPS;
	}

	@Override
	public boolean isInside(Point p) {
		return isValid(p.x, p.y);
	}

	@Override
	public Point find(Point out, double originX, double originY, double x1, double y1, double x2, double y2) {
		return Geometry.nearestOnSegment(out, point, originX, originY, x1, y1, x2, y2);
	}
}
