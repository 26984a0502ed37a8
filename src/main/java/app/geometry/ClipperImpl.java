package app.geometry;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clipper. The boolean operation itself is done by java.awt.geom.Area on the fixed-point
 * coordinates; this class restores what the callers expect of the result: rounded points,
 * orientation (outer contours positive, holes negative), nesting, and z values (copied from the
 * input vertex at the same place, or set by the z-fill callback on new intersection vertices).
 */
public class ClipperImpl extends ClipperBase {

	/** Init option: outer contours come out negative and holes positive. */
	public static final int REVERSE_SOLUTION = 1;
	/** Init option, accepted for compatibility: touching contours are already separate here. */
	public static final int STRICTLY_SIMPLE = 2;
	/** Init option: input vertices on a straight run of the result are kept. */
	public static final int PRESERVE_COLLINEAR = 4;

	private final boolean reverseSolution;
	private ZFillCallback zFillFunction;

	public ClipperImpl() {
		this(0);
	}

	public ClipperImpl(int initOptions) {
		reverseSolution = (initOptions & REVERSE_SOLUTION) != 0;
		preserveCollinear = (initOptions & PRESERVE_COLLINEAR) != 0;
	}

	public void setZFillFunction(ZFillCallback zFillFunction) {
		this.zFillFunction = zFillFunction;
	}

	@Override
	public boolean execute(ClipOp op, PathList solution, FillRule subjectFill, FillRule clipFill) {
		solution.clear();
		nest(compute(op, subjectFill, clipFill), reverseSolution, solution, null);
		return true;
	}

	@Override
	public boolean executeTree(ClipOp op, Mesh solution, FillRule subjectFill, FillRule clipFill) {
		solution.clear();
		nest(compute(op, subjectFill, clipFill), reverseSolution, null, solution);
		return true;
	}

	private List<Contour> compute(ClipOp op, FillRule subjectFill, FillRule clipFill) {
		Area result = toArea(subjects, subjectFill);
		Area clip = toArea(clips, clipFill);
		switch (op) {
			case INTERSECTION:
				result.intersect(clip);
				break;
			case UNION:
				result.add(clip);
				break;
			case DIFFERENCE:
				result.subtract(clip);
				break;
			case XOR:
				result.exclusiveOr(clip);
				break;
		}
		Map<PathPoint.Point, PathPoint.Point> inputVertices = new HashMap<>();
		List<PathPoint.Point[]> edges = new ArrayList<>();
		collectInput(subjects, inputVertices, edges);
		collectInput(clips, inputVertices, edges);
		List<Contour> contours = readContours(result, 0.25, inputVertices.keySet(), preserveCollinear);
		if (preserveCollinear) {
			restoreCollinear(contours, inputVertices.keySet());
		}
		for (Contour c : contours) {
			for (PathPoint.Point p : c) {
				PathPoint.Point source = inputVertices.get(p);
				if (source != null) {
					p.setZ(source.getZ());
				} else if (zFillFunction != null) {
					fillZ(p, edges);
				}
			}
		}
		return contours;
	}

	/**
	 * Puts back the input vertices that lie on a straight run of the result, which the area
	 * operation merges away (it keeps no vertex inside a horizontal run, for one).
	 */
	private static void restoreCollinear(List<Contour> contours, Collection<PathPoint.Point> vertices) {
		for (Contour c : contours) {
			Contour out = new Contour(c.size());
			for (int i = 0; i < c.size(); i++) {
				PathPoint.Point p = c.get(i);
				PathPoint.Point q = c.get((i + 1) % c.size());
				out.add(p);
				long dx = q.getX() - p.getX(), dy = q.getY() - p.getY();
				double len = (double) dx * dx + (double) dy * dy;
				List<PathPoint.Point> between = new ArrayList<>();
				for (PathPoint.Point v : vertices) {
					long vx = v.getX() - p.getX(), vy = v.getY() - p.getY();
					double dot = (double) vx * dx + (double) vy * dy;
					if (dot > 0 && dot < len && crossSign(dx, dy, vx, vy) == 0 && !v.equals(q)) {
						between.add(new PathPoint.Point(v.getX(), v.getY()));
					}
				}
				between.sort(Comparator.comparingDouble(v -> (double) (v.getX() - p.getX()) * dx + (double) (v.getY() - p.getY()) * dy));
				out.addAll(between);
			}
			c.clear();
			c.addAll(out);
		}
	}

	private static void collectInput(List<Contour> paths, Map<PathPoint.Point, PathPoint.Point> vertices, List<PathPoint.Point[]> edges) {
		for (Contour c : paths) {
			for (int i = 0; i < c.size(); i++) {
				PathPoint.Point a = c.get(i);
				PathPoint.Point b = c.get((i + 1) % c.size());
				vertices.putIfAbsent(a, a);
				if (!a.equals(b)) {
					// The clipper's edges run from bottom (larger y) to top.
					edges.add(a.getY() >= b.getY() ? new PathPoint.Point[] {a, b} : new PathPoint.Point[] {b, a});
				}
			}
		}
	}

	/**
	 * Passes the two input edges nearest to the new vertex p to the z-fill callback.
	 */
	private void fillZ(PathPoint.Point p, List<PathPoint.Point[]> edges) {
		PathPoint.Point[] first = null, second = null;
		double d1 = Double.MAX_VALUE, d2 = Double.MAX_VALUE;
		for (PathPoint.Point[] e : edges) {
			double d = distanceSq(p, e[0], e[1]);
			if (d < d1) {
				second = first;
				d2 = d1;
				first = e;
				d1 = d;
			} else if (d < d2) {
				second = e;
				d2 = d;
			}
		}
		if (first == null) {
			return;
		}
		if (second == null) {
			second = first;
		}
		zFillFunction.zFill(first[0], first[1], second[0], second[1], p);
	}

	private static double distanceSq(PathPoint.Point p, PathPoint.Point a, PathPoint.Point b) {
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
		double px = p.getX() - a.getX(), py = p.getY() - a.getY();
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / len));
		double ex = px - t * dx, ey = py - t * dy;
		return ex * ex + ey * ey;
	}
}
