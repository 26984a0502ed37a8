package app.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.DoubleList;

/**
 * Polygon helpers: visibility polygons (the part of the plane seen from a point when segments
 * block the view) and parallel offsets of rings.
 */
public abstract class PolygonOps {

	/** Angle offset of the rays cast just past each segment end. */
	private static final double EPSILON = 1e-6;
	/** Points closer than this are one point. */
	private static final double SAME = 1e-4;

	/**
	 * The outline of what origin sees, as points in order of increasing angle around it
	 * (counter-clockwise from angle 0 with y up). Each segment is {{x1, y1}, {x2, y2}}. The
	 * segments must enclose the origin, or rays that hit nothing are left out.
	 */
	public static List<double[]> clipSegments(double[] origin, List<double[][]> segments) {
		double ox = origin[0], oy = origin[1];
		int n = segments.size();
		double[] angles = new double[n * 6];
		int count = 0;
		for (double[][] s : segments) {
			for (double[] p : s) {
				double a = Math.atan2(p[1] - oy, p[0] - ox);
				angles[count++] = a - EPSILON;
				angles[count++] = a;
				angles[count++] = a + EPSILON;
			}
		}
		for (int i = 0; i < count; i++) {
			angles[i] = normalize(angles[i]);
		}
		angles = Arrays.copyOf(angles, count);
		Arrays.sort(angles);
		List<double[]> result = new ArrayList<>(count);
		double[] last = null;
		for (double a : angles) {
			double dx = Math.cos(a), dy = Math.sin(a);
			double best = Double.MAX_VALUE;
			for (double[][] s : segments) {
				double t = rayHit(ox, oy, dx, dy, s[0][0], s[0][1], s[1][0], s[1][1]);
				if (t >= 0 && t < best) {
					best = t;
				}
			}
			if (best == Double.MAX_VALUE) {
				continue;
			}
			double[] p = {ox + dx * best, oy + dy * best};
			if (last == null || Math.abs(p[0] - last[0]) > SAME || Math.abs(p[1] - last[1]) > SAME) {
				result.add(p);
				last = p;
			}
		}
		if (result.size() > 1) {
			double[] first = result.get(0);
			if (Math.abs(first[0] - last[0]) <= SAME && Math.abs(first[1] - last[1]) <= SAME) {
				result.remove(result.size() - 1);
			}
		}
		return result;
	}

	/**
	 * As clipSegments, cut to the rectangle from min to max, which must contain the origin.
	 */
	public static List<double[]> clipSegmentsBounded(double[] origin, List<double[][]> segments, double[] min, double[] max) {
		List<double[][]> all = new ArrayList<>(segments.size() + 4);
		all.addAll(segments);
		double[] a = {min[0], min[1]}, b = {max[0], min[1]}, c = {max[0], max[1]}, d = {min[0], max[1]};
		all.add(new double[][] {a, b});
		all.add(new double[][] {b, c});
		all.add(new double[][] {c, d});
		all.add(new double[][] {d, a});
		return clipSegments(origin, all);
	}

	private static double normalize(double a) {
		double twoPi = 2 * Math.PI;
		a %= twoPi;
		return a < 0 ? a + twoPi : a;
	}

	/**
	 * Distance along the unit ray from (ox, oy) in direction (dx, dy) to segment a-b, or -1 when
	 * the ray misses it.
	 */
	private static double rayHit(double ox, double oy, double dx, double dy, double ax, double ay, double bx, double by) {
		double ex = bx - ax, ey = by - ay;
		double den = dx * ey - dy * ex;
		if (Math.abs(den) < 1e-12) {
			return -1;
		}
		double wx = ax - ox, wy = ay - oy;
		double t = (wx * ey - wy * ex) / den;
		double u = (wx * dy - wy * dx) / den;
		if (t < 0 || u < -1e-9 || u > 1 + 1e-9) {
			return -1;
		}
		return t;
	}

	/**
	 * The closed ring (x, y pairs) with every edge moved by distance along its right-hand normal
	 * (dy, -dx) / length: outward for a counter-clockwise ring (positive signed area), inward for a
	 * clockwise one; a negative distance moves the other way. Each vertex becomes the meeting point
	 * of its two moved edges, so the result has one vertex per input vertex. For example, the
	 * square (0,0) (10,0) (10,10) (0,10) offset by 1 gives (-1,-1) (11,-1) (11,11) (-1,11).
	 */
	public static DoubleList offset(DoubleList ring, double distance) {
		int n = ring.size() / 2;
		DoubleList result = new DoubleList(n * 2);
		for (int i = 0; i < n; i++) {
			int prev = (i + n - 1) % n, next = (i + 1) % n;
			double x = ring.get(i * 2), y = ring.get(i * 2 + 1);
			double[] a = normal(ring.get(prev * 2), ring.get(prev * 2 + 1), x, y);
			double[] b = normal(x, y, ring.get(next * 2), ring.get(next * 2 + 1));
			// A zero-length edge takes the normal of the other one.
			if (a == null) a = b;
			if (b == null) b = a;
			if (a == null) {
				result.add(x);
				result.add(y);
				continue;
			}
			// The shift m meets m.a = m.b = distance: m = distance * (a + b) / (1 + a.b). Where the
			// ring turns straight back the lines never meet, and the vertex moves along a alone.
			double dot = a[0] * b[0] + a[1] * b[1];
			if (1 + dot < 1e-9) {
				result.add(x + a[0] * distance);
				result.add(y + a[1] * distance);
			} else {
				double k = distance / (1 + dot);
				result.add(x + (a[0] + b[0]) * k);
				result.add(y + (a[1] + b[1]) * k);
			}
		}
		return result;
	}

	/**
	 * Unit right-hand normal of the edge from (x1, y1) to (x2, y2), or null for a zero-length edge.
	 */
	private static double[] normal(double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		double len = Math.hypot(dx, dy);
		if (len < 1e-12) {
			return null;
		}
		return new double[] {dy / len, -dx / len};
	}
}
