package app.outline;

import app.collision.Point;

/**
 * Free movement: every position is allowed.
 */
public class Cursor2 implements Outline {
	public static final Cursor2 DEFAULT = new Cursor2();

	@Override
	public void setPosition(Point out, double x, double y) {
		out.x = x;
		out.y = y;
	}

	@Override
	public boolean isValid(double x, double y) {
		return true;
	}

	@Override
	public boolean isInside(Point p) {
		return true;
	}

	/**
	 * The point of the segment nearest to the origin.
	 */
	@Override
	public Point find(Point out, double originX, double originY, double x1, double y1, double x2, double y2) {
		double t = Math.max(0, Math.min(1, Geometry.project(x1, y1, x2 - x1, y2 - y1, originX, originY)));
		return Geometry.hit(out, x1 + t * (x2 - x1), y1 + t * (y2 - y1), originX, originY);
	}
}
