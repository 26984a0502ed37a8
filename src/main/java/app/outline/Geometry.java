package app.outline;

import app.collision.Point;
import app.collision.Project;

/**
 * Line and circle intersections shared by the outlines. Lines are given by a point and a
 * direction, segments by their ends; results are parameters or points.
 */
final class Geometry {
	/** Distance below which a point counts as lying on an outline. */
	static final double EPS = 0.01;

	private Geometry() {
	}

	/**
	 * Writes p into out with its distance from (ox, oy) in z and returns out; null when p lies
	 * beyond the snap radius (Project.pickRadiusSquared) of (ox, oy), which is no hit.
	 */
	static Point hit(Point out, double x, double y, double ox, double oy) {
		if ((x - ox) * (x - ox) + (y - oy) * (y - oy) > Project.pickRadiusSquared) {
			return null;
		}
		out.x = x;
		out.y = y;
		out.z = Math.hypot(x - ox, y - oy);
		return out;
	}

	/** Parameter of the projection of (x, y) on the line p + t d (0 when d is zero). */
	static double project(double px, double py, double dx, double dy, double x, double y) {
		double len2 = dx * dx + dy * dy;
		return len2 == 0 ? 0 : ((x - px) * dx + (y - py) * dy) / len2;
	}

	/**
	 * Parameter s in [0, 1] where the line p + t d crosses the segment a-b, or NaN when they are
	 * parallel or do not meet.
	 */
	static double crossSegment(double px, double py, double dx, double dy, double ax, double ay, double bx, double by) {
		double ex = bx - ax, ey = by - ay;
		double den = dx * ey - dy * ex;
		if (Math.abs(den) < 1e-12) {
			return Double.NaN;
		}
		double s = ((ax - px) * dy - (ay - py) * dx) / den;
		return s < -1e-9 || s > 1 + 1e-9 ? Double.NaN : Math.max(0, Math.min(1, s));
	}

	/**
	 * Parameters t of the points a + t (b - a) at distance r from c, in ascending order; empty when
	 * the line misses the circle.
	 */
	static double[] crossCircle(double cx, double cy, double r, double ax, double ay, double bx, double by) {
		double dx = bx - ax, dy = by - ay;
		double fx = ax - cx, fy = ay - cy;
		double a = dx * dx + dy * dy;
		if (a == 0) {
			return new double[0];
		}
		double b = 2 * (fx * dx + fy * dy);
		double c = fx * fx + fy * fy - r * r;
		double disc = b * b - 4 * a * c;
		if (disc < 0) {
			return new double[0];
		}
		double sq = Math.sqrt(disc);
		return new double[] {(-b - sq) / (2 * a), (-b + sq) / (2 * a)};
	}

	/**
	 * The points at distance r1 from c1 and r2 from c2, as x,y pairs; empty when the circles do not
	 * meet.
	 */
	static double[] crossCircles(double c1x, double c1y, double r1, double c2x, double c2y, double r2) {
		double dx = c2x - c1x, dy = c2y - c1y;
		double d = Math.hypot(dx, dy);
		if (d == 0 || d > r1 + r2 + EPS || d < Math.abs(r1 - r2) - EPS) {
			return new double[0];
		}
		double a = (r1 * r1 - r2 * r2 + d * d) / (2 * d);
		double h = Math.sqrt(Math.max(0, r1 * r1 - a * a));
		double mx = c1x + a * dx / d, my = c1y + a * dy / d;
		return new double[] {mx + h * dy / d, my - h * dx / d, mx - h * dy / d, my + h * dx / d};
	}

	/**
	 * Of the candidate points (x,y pairs), the one lying on segment a-b nearest to (ox, oy), written
	 * into out; null when none lies on it.
	 */
	static Point nearestOnSegment(Point out, double[] candidates, double ox, double oy, double ax, double ay, double bx, double by) {
		double best = Double.MAX_VALUE;
		double bestX = 0, bestY = 0;
		for (int i = 0; i + 1 < candidates.length; i += 2) {
			double x = candidates[i], y = candidates[i + 1];
			double t = Math.max(0, Math.min(1, project(ax, ay, bx - ax, by - ay, x, y)));
			if (Math.hypot(ax + t * (bx - ax) - x, ay + t * (by - ay) - y) > EPS) {
				continue;
			}
			double d = Math.hypot(x - ox, y - oy);
			if (d < best) {
				best = d;
				bestX = x;
				bestY = y;
			}
		}
		return best == Double.MAX_VALUE ? null : hit(out, bestX, bestY, ox, oy);
	}

	/** Of the candidate points (x,y pairs), the index of the one nearest to (x, y); -1 when empty. */
	static int nearest(double[] candidates, double x, double y) {
		int best = -1;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i + 1 < candidates.length; i += 2) {
			double d = Math.hypot(candidates[i] - x, candidates[i + 1] - y);
			if (d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return best;
	}
}
