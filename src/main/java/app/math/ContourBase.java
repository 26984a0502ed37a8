package app.math;

import app.util.DoubleList;

/**
 * A path sink that turns lines, curves, arcs and rounded rectangles into a chain of points. A
 * subclass stores the points (addPoint) and reports the last one (getLastX, getLastY), from which
 * the next curve starts. Every method that takes a Listener also hands the segments to it, when
 * not null: a curve is offered whole first (quadTo, cubicTo), and when the listener does not take
 * it, the flattened points follow as lineTo calls. The points are always stored flattened.
 */
public abstract class ContourBase {

	/**
	 * Control point distance, as a fraction of the radius, of the cubic Bézier that draws a
	 * quarter circle: 4/3 * (sqrt(2) - 1).
	 */
	public static final double curveFactor = 0.5522847498307936;

	/** Greatest distance of a flattened curve from the true one, in drawing units at scale 1. */
	private static final double FLATNESS = 0.05;
	private static final int MAX_SEGMENTS = 100;

	/**
	 * Receives the segments of the path.
	 */
	public interface Listener {
		/** Returns whether the line was taken. */
		boolean lineTo(double x, double y);

		/** Returns whether the curve was taken; when not, it follows as lines. */
		boolean quadTo(double cx, double cy, double x, double y);

		/** Returns whether the curve was taken; when not, it follows as lines. */
		boolean cubicTo(double c1x, double c1y, double c2x, double c2y, double x, double y);
	}

	private double offsetX;
	private double offsetY;
	private double scale = 1;
	/** Points given with lineTo(x, y) or addCorner, waiting for closeContour or smooth. */
	private final DoubleList knots = new DoubleList();

	protected abstract double getLastX();

	protected abstract double getLastY();

	protected abstract void addPoint(double x, double y);

	/**
	 * Moves every later point by dx, dy.
	 */
	public void setOffset(double dx, double dy) {
		offsetX = dx;
		offsetY = dy;
	}

	/**
	 * Sets the drawing scale: curves without a step are flattened finer as the scale grows. The
	 * listener is not called.
	 */
	public void setWidth(double width, Listener listener) {
		scale = width > 0 ? width : 1;
	}

	/**
	 * Starts a new chain at x, y; pending smoothing points are dropped.
	 */
	public void moveTo(double x, double y, Listener listener) {
		knots.clear();
		emit(x + offsetX, y + offsetY, listener, false);
	}

	public void lineTo(double x, double y, Listener listener) {
		emit(x + offsetX, y + offsetY, listener, false);
	}

	/** Same as lineTo(x, y, listener). */
	public void addPoint(double x, double y, Listener listener) {
		lineTo(x, y, listener);
	}

	/** Same as lineTo(x, y, listener). */
	public void addVertex(double x, double y, Listener listener) {
		lineTo(x, y, listener);
	}

	/** Same as lineTo(x, y, listener): the single point of a contour that caps a surface. */
	public void addCapPoint(double x, double y, Listener listener) {
		lineTo(x, y, listener);
	}

	/**
	 * Adds a point that the smooth curve of closeContour passes through.
	 */
	public void lineTo(double x, double y) {
		knots.add(x + offsetX);
		knots.add(y + offsetY);
	}

	/** Same as lineTo(x, y). */
	public void addCorner(double x, double y) {
		lineTo(x, y);
	}

	/**
	 * Draws a smooth curve (Catmull-Rom) from the last point through the points given with
	 * lineTo(x, y), with round(1 / step) segments between two of them, ending at the last one.
	 */
	public void closeContour(double step, Listener listener) {
		int m = knots.size() / 2;
		if (m == 0) {
			return;
		}
		double[] xs = new double[m + 1];
		double[] ys = new double[m + 1];
		xs[0] = getLastX();
		ys[0] = getLastY();
		for (int i = 0; i < m; i++) {
			xs[i + 1] = knots.get(2 * i);
			ys[i + 1] = knots.get(2 * i + 1);
		}
		knots.clear();
		int n = segments(step);
		for (int i = 0; i < m; i++) {
			// Tangents from the neighbours; the ends use themselves as the missing neighbour.
			int a = Math.max(i - 1, 0);
			int d = Math.min(i + 2, m);
			double t1x = (xs[i + 1] - xs[a]) / 2, t1y = (ys[i + 1] - ys[a]) / 2;
			double t2x = (xs[d] - xs[i]) / 2, t2y = (ys[d] - ys[i]) / 2;
			double c1x = xs[i] + t1x / 3, c1y = ys[i] + t1y / 3;
			double c2x = xs[i + 1] - t2x / 3, c2y = ys[i + 1] - t2y / 3;
			cubic(xs[i], ys[i], c1x, c1y, c2x, c2y, xs[i + 1], ys[i + 1], n, listener);
		}
	}

	/** Same as closeContour. */
	public void smooth(double step, Listener listener) {
		closeContour(step, listener);
	}

	/**
	 * Quadratic Bézier from the last point, flattened to within the drawing tolerance.
	 */
	public void quadTo(double cx, double cy, double x, double y, Listener listener) {
		quadFromLast(cx + offsetX, cy + offsetY, x + offsetX, y + offsetY, 0, listener);
	}

	/**
	 * Quadratic Bézier from the last point with round(1 / step) segments.
	 */
	public void curveTo(double cx, double cy, double x, double y, double step, Listener listener) {
		quadFromLast(cx + offsetX, cy + offsetY, x + offsetX, y + offsetY, segments(step), listener);
	}

	/** Same as curveTo(cx, cy, x, y, step, listener). */
	public void addCurve(double cx, double cy, double x, double y, double step, Listener listener) {
		curveTo(cx, cy, x, y, step, listener);
	}

	/**
	 * Cubic Bézier from the last point, flattened to within the drawing tolerance.
	 */
	public void cubicTo(double c1x, double c1y, double c2x, double c2y, double x, double y, Listener listener) {
		cubic(getLastX(), getLastY(), c1x + offsetX, c1y + offsetY, c2x + offsetX, c2y + offsetY, x + offsetX, y + offsetY, 0, listener);
	}

	/**
	 * Cubic Bézier from the last point with round(1 / step) segments.
	 */
	public void curveTo(double c1x, double c1y, double c2x, double c2y, double x, double y, double step, Listener listener) {
		cubic(getLastX(), getLastY(), c1x + offsetX, c1y + offsetY, c2x + offsetX, c2y + offsetY, x + offsetX, y + offsetY, segments(step), listener);
	}

	/** Same as the cubic curveTo. */
	public void addCurve(double c1x, double c1y, double c2x, double c2y, double x, double y, double step, Listener listener) {
		curveTo(c1x, c1y, c2x, c2y, x, y, step, listener);
	}

	/** Same as the cubic curveTo. */
	public void addCubicCurve(double c1x, double c1y, double c2x, double c2y, double x, double y, double step, Listener listener) {
		curveTo(c1x, c1y, c2x, c2y, x, y, step, listener);
	}

	/**
	 * Conic (rational quadratic) from the last point with control cx, cy and weight w: w = 1 is a
	 * quadratic Bézier, w = cos(a / 2) draws a circular arc of angle a.
	 */
	public void conicTo(double cx, double cy, double x, double y, double w, Listener listener) {
		cx += offsetX;
		cy += offsetY;
		x += offsetX;
		y += offsetY;
		double x0 = getLastX(), y0 = getLastY();
		if (w == 1) {
			quadFromLast(cx, cy, x, y, 0, listener);
			return;
		}
		int n = flatSegments(Math.hypot(x0 - 2 * cx + x, y0 - 2 * cy + y) * Math.max(1, w) / 4);
		for (int i = 1; i <= n; i++) {
			double t = (double) i / n, u = 1 - t;
			double a = u * u, b = 2 * w * t * u, c = t * t, s = a + b + c;
			emit((a * x0 + b * cx + c * x) / s, (a * y0 + b * cy + c * y) / s, listener, false);
		}
	}

	/**
	 * Rounds the corner at x1, y1 of the path from the last point to x1, y1 and on to x2, y2 with
	 * an arc of the given radius touching both lines (as in a canvas arcTo): a line to where the
	 * arc starts, then the arc in round(1 / step) segments per quarter turn. The path ends on the
	 * second line, where the arc does; a zero radius or a straight run just adds x1, y1.
	 */
	public void conicTo(double x1, double y1, double x2, double y2, double radius, double step, Listener listener) {
		tangentArc(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY, radius, step, listener, true);
	}

	/** Same as conicTo(x1, y1, x2, y2, radius, step, listener). */
	public void addArc(double x1, double y1, double x2, double y2, double radius, double step, Listener listener) {
		conicTo(x1, y1, x2, y2, radius, step, listener);
	}

	/**
	 * Elliptical arc around cx, cy with radii rx, ry, from angle start over sweep (radians), the
	 * ellipse turned by rotation. A line joins the last point to the start of the arc. The arc is
	 * offered to the listener as cubic Béziers of at most a quarter turn each.
	 */
	public void arcTo(double cx, double cy, double rx, double ry, double start, double sweep, double rotation, Listener listener) {
		cx += offsetX;
		cy += offsetY;
		double cos = Math.cos(rotation), sin = Math.sin(rotation);
		int pieces = Math.max(1, (int) Math.ceil(Math.abs(sweep) / (Math.PI / 2) - 1e-9));
		double step = sweep / pieces;
		double k = 4.0 / 3.0 * Math.tan(step / 4);
		double[] p = new double[8];
		double a = start;
		ellipsePoint(cx, cy, rx, ry, cos, sin, Math.cos(a), Math.sin(a), p, 0);
		emit(p[0], p[1], listener, false);
		for (int i = 0; i < pieces; i++) {
			double b = a + step;
			double ca = Math.cos(a), sa = Math.sin(a), cb = Math.cos(b), sb = Math.sin(b);
			ellipsePoint(cx, cy, rx, ry, cos, sin, ca, sa, p, 0);
			ellipsePoint(cx, cy, rx, ry, cos, sin, ca - k * sa, sa + k * ca, p, 2);
			ellipsePoint(cx, cy, rx, ry, cos, sin, cb + k * sb, sb - k * cb, p, 4);
			ellipsePoint(cx, cy, rx, ry, cos, sin, cb, sb, p, 6);
			cubic(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], 0, listener);
			a = b;
		}
	}

	/**
	 * Rectangle with corner radii r1 to r4 at (x, y), (x + w, y), (x + w, y + h) and (x, y + h),
	 * traced in that order from the end of the first corner's arc; the arcs have round(1 / step)
	 * segments. The start point is not repeated at the end.
	 */
	public void addRoundedRect(double x, double y, double w, double h, double r1, double r2, double r3, double r4, double step) {
		addRoundedRect(x, y, w, h, r1, r2, r3, r4, step, step, step, step);
	}

	/**
	 * As addRoundedRect with one step, but with a step for each corner.
	 */
	public void addRoundedRect(double x, double y, double w, double h, double r1, double r2, double r3, double r4,
			double s1, double s2, double s3, double s4) {
		x += offsetX;
		y += offsetY;
		emit(x + r1, y, null, false);
		tangentArc(x + w, y, x + w, y + h, r2, s2, null, true);
		tangentArc(x + w, y + h, x, y + h, r3, s3, null, true);
		tangentArc(x, y + h, x, y, r4, s4, null, true);
		tangentArc(x, y, x + w, y, r1, s1, null, false);
	}

	private void tangentArc(double x1, double y1, double x2, double y2, double radius, double step, Listener listener, boolean includeEnd) {
		double x0 = getLastX(), y0 = getLastY();
		double ax = x0 - x1, ay = y0 - y1, bx = x2 - x1, by = y2 - y1;
		double la = Math.hypot(ax, ay), lb = Math.hypot(bx, by);
		double cross = ax * by - ay * bx;
		if (radius <= 0 || la == 0 || lb == 0 || Math.abs(cross) < 1e-12 * la * lb) {
			if (includeEnd) {
				emit(x1, y1, listener, false);
			}
			return;
		}
		ax /= la;
		ay /= la;
		bx /= lb;
		by /= lb;
		// Angle between the two lines at the corner, and the distance from the corner to where
		// the arc touches them.
		double angle = Math.acos(Math.max(-1, Math.min(1, ax * bx + ay * by)));
		double d = radius / Math.tan(angle / 2);
		double t1x = x1 + ax * d, t1y = y1 + ay * d;
		double t2x = x1 + bx * d, t2y = y1 + by * d;
		double mx = ax + bx, my = ay + by, ml = Math.hypot(mx, my);
		double h = radius / Math.sin(angle / 2);
		double ccx = x1 + mx / ml * h, ccy = y1 + my / ml * h;
		if (Math.abs(t1x - x0) > 1e-9 || Math.abs(t1y - y0) > 1e-9) {
			emit(t1x, t1y, listener, false);
		}
		double a1 = Math.atan2(t1y - ccy, t1x - ccx);
		double a2 = Math.atan2(t2y - ccy, t2x - ccx);
		double sweep = a2 - a1;
		while (sweep > Math.PI) {
			sweep -= 2 * Math.PI;
		}
		while (sweep < -Math.PI) {
			sweep += 2 * Math.PI;
		}
		int n = Math.max(1, (int) Math.round(segments(step) * Math.abs(sweep) / (Math.PI / 2)));
		int last = includeEnd ? n : n - 1;
		for (int i = 1; i <= last; i++) {
			double a = a1 + sweep * i / n;
			if (i == n) {
				emit(t2x, t2y, listener, false);
			} else {
				emit(ccx + radius * Math.cos(a), ccy + radius * Math.sin(a), listener, false);
			}
		}
	}

	private static void ellipsePoint(double cx, double cy, double rx, double ry, double cos, double sin, double ux, double uy, double[] out, int i) {
		double ex = rx * ux, ey = ry * uy;
		out[i] = cx + ex * cos - ey * sin;
		out[i + 1] = cy + ex * sin + ey * cos;
	}

	private void quadFromLast(double cx, double cy, double x, double y, int n, Listener listener) {
		double x0 = getLastX(), y0 = getLastY();
		if (n <= 0) {
			n = flatSegments(Math.hypot(x0 - 2 * cx + x, y0 - 2 * cy + y) / 4);
		}
		boolean taken = listener != null && listener.quadTo(cx, cy, x, y);
		for (int i = 1; i <= n; i++) {
			double t = (double) i / n, u = 1 - t;
			emit(u * u * x0 + 2 * t * u * cx + t * t * x, u * u * y0 + 2 * t * u * cy + t * t * y, listener, taken);
		}
	}

	private void cubic(double x0, double y0, double c1x, double c1y, double c2x, double c2y, double x, double y, int n, Listener listener) {
		if (n <= 0) {
			double d = Math.max(Math.hypot(x0 - 2 * c1x + c2x, y0 - 2 * c1y + c2y), Math.hypot(c1x - 2 * c2x + x, c1y - 2 * c2y + y));
			n = flatSegments(d * 3 / 4);
		}
		boolean taken = listener != null && listener.cubicTo(c1x, c1y, c2x, c2y, x, y);
		for (int i = 1; i <= n; i++) {
			double t = (double) i / n, u = 1 - t;
			double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
			emit(a * x0 + b * c1x + c * c2x + d * x, a * y0 + b * c1y + c * c2y + d * y, listener, taken);
		}
	}

	/**
	 * Segments for a curve whose linear flattening error with one segment is at most deviation.
	 */
	private int flatSegments(double deviation) {
		double n = Math.ceil(Math.sqrt(deviation * scale / FLATNESS));
		return (int) Math.max(1, Math.min(MAX_SEGMENTS, n));
	}

	private static int segments(double step) {
		return step > 0 ? (int) Math.max(1, Math.min(MAX_SEGMENTS, Math.round(1 / step))) : 4;
	}

	private void emit(double x, double y, Listener listener, boolean taken) {
		addPoint(x, y);
		if (listener != null && !taken) {
			listener.lineTo(x, y);
		}
	}
}
