package app.geometry;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Holds the subject and clip paths of a clipper, and the conversions between contours and
 * java.awt.geom shapes that the clipper and the offsetter share.
 */
public abstract class ClipperBase implements Clipper {

	protected final List<Contour> subjects = new ArrayList<>();
	protected final List<Contour> clips = new ArrayList<>();
	protected boolean preserveCollinear;

	/**
	 * The path is copied. Open paths are not supported: every caller clips closed polygons.
	 */
	@Override
	public boolean addPath(Contour path, ClipRole role, boolean closed) {
		if (!closed) {
			throw new IllegalArgumentException("open paths are not supported");
		}
		if (!canEncloseArea(path)) {
			return false;
		}
		Contour copy = new Contour(path.size());
		for (PathPoint.Point p : path) {
			copy.add(new PathPoint.Point(p));
		}
		(role == ClipRole.SUBJECT ? subjects : clips).add(copy);
		return true;
	}

	@Override
	public boolean addPaths(PathList paths, ClipRole role, boolean closed) {
		boolean added = false;
		for (Contour path : paths) {
			if (addPath(path, role, closed)) {
				added = true;
			}
		}
		return added;
	}

	@Override
	public void clear() {
		subjects.clear();
		clips.clear();
	}

	/**
	 * At least three distinct points that are not all on one line.
	 */
	static boolean canEncloseArea(Contour path) {
		int n = path.size();
		if (n < 3) {
			return false;
		}
		PathPoint.Point first = path.get(0);
		PathPoint.Point other = null;
		for (int i = 1; i < n; i++) {
			PathPoint.Point p = path.get(i);
			if (other == null) {
				if (!p.equals(first)) {
					other = p;
				}
			} else if (crossSign(other.getX() - first.getX(), other.getY() - first.getY(),
					p.getX() - first.getX(), p.getY() - first.getY()) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The winding rule of a fill rule. POSITIVE and NEGATIVE are filled as NON_ZERO: the paths
	 * clipped here are simple (not self-intersecting) polygons, which the callers orient
	 * positively, and for those the rules give the same area.
	 */
	static int windingRule(FillRule rule) {
		return rule == FillRule.EVEN_ODD ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO;
	}

	static Path2D.Double toPath2D(List<Contour> contours, int windingRule) {
		Path2D.Double path = new Path2D.Double(windingRule);
		for (Contour c : contours) {
			if (c.isEmpty()) {
				continue;
			}
			PathPoint.Point p0 = c.get(0);
			path.moveTo(p0.getX(), p0.getY());
			for (int i = 1; i < c.size(); i++) {
				PathPoint.Point p = c.get(i);
				path.lineTo(p.getX(), p.getY());
			}
			path.closePath();
		}
		return path;
	}

	static Area toArea(List<Contour> contours, FillRule rule) {
		return new Area(toPath2D(contours, windingRule(rule)));
	}

	/**
	 * Reads the contours of an area, rounded to fixed units. Curves (from round joins) are
	 * flattened to within flatness. Repeated points, and points on a straight line between their
	 * neighbours, are dropped unless preserveCollinear is set and the point is one of keep (the
	 * input vertices); contours without area are dropped.
	 */
	static List<Contour> readContours(Area area, double flatness, Set<PathPoint.Point> keep, boolean preserveCollinear) {
		List<Contour> out = new ArrayList<>();
		PathIterator it = area.getPathIterator(null, flatness);
		double[] c = new double[6];
		Contour current = null;
		while (!it.isDone()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO) {
				addCleaned(out, current, keep, preserveCollinear);
				current = new Contour();
				current.add(new PathPoint.Point(Math.round(c[0]), Math.round(c[1])));
			} else if (type == PathIterator.SEG_LINETO) {
				current.add(new PathPoint.Point(Math.round(c[0]), Math.round(c[1])));
			} else if (type == PathIterator.SEG_CLOSE) {
				addCleaned(out, current, keep, preserveCollinear);
				current = null;
			}
			it.next();
		}
		addCleaned(out, current, keep, preserveCollinear);
		return out;
	}

	private static void addCleaned(List<Contour> out, Contour c, Set<PathPoint.Point> keep, boolean preserveCollinear) {
		if (c == null) {
			return;
		}
		boolean changed = true;
		while (changed && c.size() >= 3) {
			changed = false;
			for (int i = 0; i < c.size() && c.size() >= 3; ) {
				PathPoint.Point a = c.get((i + c.size() - 1) % c.size());
				PathPoint.Point b = c.get(i);
				PathPoint.Point d = c.get((i + 1) % c.size());
				boolean remove;
				if (b.equals(a)) {
					remove = true;
				} else if (crossSign(b.getX() - a.getX(), b.getY() - a.getY(), d.getX() - b.getX(), d.getY() - b.getY()) == 0) {
					// A spike (the path turns back) always goes; a straight-through point stays
					// only when asked to and when it was given.
					boolean between = (b.getX() - a.getX()) * (double) (d.getX() - b.getX()) + (b.getY() - a.getY()) * (double) (d.getY() - b.getY()) > 0;
					remove = !between || !preserveCollinear || keep == null || !keep.contains(b);
				} else {
					remove = false;
				}
				if (remove) {
					c.remove(i);
					changed = true;
				} else {
					i++;
				}
			}
		}
		if (c.size() >= 3 && c.getArea() != 0) {
			out.add(c);
		}
	}

	/**
	 * Nests non-crossing contours by containment, orients outer contours positively and holes
	 * negatively (the other way round when reverse is set), and writes them to flat and/or tree.
	 */
	static void nest(List<Contour> contours, boolean reverse, PathList flat, Mesh tree) {
		int n = contours.size();
		Integer[] order = new Integer[n];
		final double[] size = new double[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
			size[i] = Math.abs(contours.get(i).getArea());
		}
		// Larger contours first, so that every container comes before what it contains.
		Arrays.sort(order, Comparator.comparingDouble(i -> -size[i]));
		int[] parent = new int[n];
		int[] depth = new int[n];
		Ring[] rings = new Ring[n];
		for (int k = 0; k < n; k++) {
			int i = order[k];
			parent[i] = -1;
			// Going back from the smallest larger contour, the first one that holds i is its
			// closest container.
			for (int m = k - 1; m >= 0; m--) {
				int j = order[m];
				if (contains(contours.get(j), contours.get(i))) {
					parent[i] = j;
					break;
				}
			}
			depth[i] = parent[i] < 0 ? 0 : depth[parent[i]] + 1;
			Contour c = contours.get(i);
			boolean positive = (depth[i] % 2 == 0) != reverse;
			if ((c.getArea() > 0) != positive) {
				c.reverse();
			}
			if (tree != null) {
				Ring ring = new Ring();
				ring.getContour().addAll(c);
				rings[i] = ring;
				(parent[i] < 0 ? tree : rings[parent[i]]).addChild(ring);
				tree.getRings().add(ring);
			}
		}
		if (flat != null) {
			for (int k = 0; k < n; k++) {
				flat.add(contours.get(order[k]));
			}
		}
	}

	/**
	 * Whether inner lies inside outer, for contours that may touch but do not cross.
	 */
	static boolean contains(Contour outer, Contour inner) {
		for (PathPoint.Point p : inner) {
			int r = pointInPolygon(p.getX(), p.getY(), outer, 1);
			if (r != 0) {
				return r > 0;
			}
		}
		// Every vertex lies on the outer boundary: decide on the edge midpoints (doubled scale).
		for (int i = 0; i < inner.size(); i++) {
			PathPoint.Point a = inner.get(i);
			PathPoint.Point b = inner.get((i + 1) % inner.size());
			int r = pointInPolygon(a.getX() + b.getX(), a.getY() + b.getY(), outer, 2);
			if (r != 0) {
				return r > 0;
			}
		}
		return false;
	}

	/**
	 * 1 inside, 0 on the boundary, -1 outside; the polygon's coordinates are multiplied by scale.
	 */
	static int pointInPolygon(long px, long py, Contour poly, long scale) {
		boolean inside = false;
		int n = poly.size();
		for (int i = 0; i < n; i++) {
			PathPoint.Point pa = poly.get(i);
			PathPoint.Point pb = poly.get((i + 1) % n);
			long ax = pa.getX() * scale, ay = pa.getY() * scale;
			long bx = pb.getX() * scale, by = pb.getY() * scale;
			int s = crossSign(bx - ax, by - ay, px - ax, py - ay);
			if (s == 0 && Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by)) {
				return 0;
			}
			if ((ay > py) != (by > py)) {
				if (by > ay ? s > 0 : s < 0) {
					inside = !inside;
				}
			}
		}
		return inside ? 1 : -1;
	}

	/**
	 * Exact sign of the cross product ax*by - ay*bx.
	 */
	static int crossSign(long ax, long ay, long bx, long by) {
		long hi1 = Math.multiplyHigh(ax, by), lo1 = ax * by;
		long hi2 = Math.multiplyHigh(ay, bx), lo2 = ay * bx;
		int c = hi1 != hi2 ? Long.compare(hi1, hi2) : Long.compareUnsigned(lo1, lo2);
		return Integer.signum(c);
	}
}
