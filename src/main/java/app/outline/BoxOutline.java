package app.outline;

import app.collision.Point;

/**
 * Movement of an edge (x1, y1)-(x2, y2) of a box towards or away from the box's far side, which
 * lies at (dx, dy) from the first corner: the edge keeps its direction and length, its first
 * corner moves along (dx, dy) and never reaches the far side, so the box keeps a positive size.
 */
public final class BoxOutline implements Outline {
	private final double x1, y1, dx, dy;

	public BoxOutline(double x1, double y1, double x2, double y2, double dx, double dy) {
		this.x1 = x1;
		this.y1 = y1;
		this.dx = dx;
		this.dy = dy;
	}

	/** Largest allowed step towards the far side, as a fraction of (dx, dy). */
	private double limit() {
		double len = Math.hypot(dx, dy);
		return len == 0 ? 0 : 1 - Geometry.EPS / len;
	}

	@Override
	public void setPosition(Point out, double x, double y) {
		double t = Math.min(limit(), Geometry.project(x1, y1, dx, dy, x, y));
		out.x = x1 + t * dx;
		out.y = y1 + t * dy;
	}

	@Override
	public boolean isValid(double x, double y) {
		double t = Geometry.project(x1, y1, dx, dy, x, y);
		return t <= limit() && Math.hypot(x1 + t * dx - x, y1 + t * dy - y) < Geometry.EPS;
	}

	@Override
	public boolean isInside(Point p) {
		return isValid(p.x, p.y);
	}

	/**
	 * Where the first corner's path crosses the segment, when that point is allowed.
	 */
	@Override
	public Point find(Point out, double originX, double originY, double sx1, double sy1, double sx2, double sy2) {
		double s = Geometry.crossSegment(x1, y1, dx, dy, sx1, sy1, sx2, sy2);
		if (Double.isNaN(s)) {
			return null;
		}
		double x = sx1 + s * (sx2 - sx1), y = sy1 + s * (sy2 - sy1);
		return isValid(x, y) ? Geometry.hit(out, x, y, originX, originY) : null;
	}
}
