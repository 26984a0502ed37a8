package app.outline;

import app.collision.Point;

/**
 * Movement along the line through (x1, y1) and (x2, y2). A subclass may override the four getters
 * to follow a line that changes while the drag runs.
 */
public class LineOutline implements Outline {
	private final double x1, y1, x2, y2;

	public LineOutline(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	protected LineOutline() {
		this(0, 0, 0, 0);
	}

	protected double getX1() {
		return x1;
	}

	protected double getY1() {
		return y1;
	}

	protected double getX2() {
		return x2;
	}

	protected double getY2() {
		return y2;
	}

	@Override
	public void setPosition(Point out, double x, double y) {
		double ax = getX1(), ay = getY1(), dx = getX2() - ax, dy = getY2() - ay;
		double t = Geometry.project(ax, ay, dx, dy, x, y);
		out.x = ax + t * dx;
		out.y = ay + t * dy;
	}

	@Override
	public boolean isValid(double x, double y) {
		double ax = getX1(), ay = getY1(), dx = getX2() - ax, dy = getY2() - ay;
		double t = Geometry.project(ax, ay, dx, dy, x, y);
		return Math.hypot(ax + t * dx - x, ay + t * dy - y) < Geometry.EPS;
	}

	@Override
	public boolean isInside(Point p) {
		return isValid(p.x, p.y);
	}

	/**
	 * Where the line crosses the segment; null when it does not.
	 */
	@Override
	public Point find(Point out, double originX, double originY, double sx1, double sy1, double sx2, double sy2) {
		double ax = getX1(), ay = getY1();
		double s = Geometry.crossSegment(ax, ay, getX2() - ax, getY2() - ay, sx1, sy1, sx2, sy2);
		if (Double.isNaN(s)) {
			return null;
		}
		return Geometry.hit(out, sx1 + s * (sx2 - sx1), sy1 + s * (sy2 - sy1), originX, originY);
	}
}
