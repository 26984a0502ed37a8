package app.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for outlines given as lists of double[] {x, y} points.
 */
public abstract class PathUtil {

	/**
	 * Returns count points spread evenly along the closed outline through points (the last point
	 * joins the first), starting at the first point. Fewer than two points, or an outline of no
	 * length, are returned as a copy.
	 */
	public static List resample(List points, int count) {
		int n = points.size();
		List result = new ArrayList(Math.max(count, n));
		if (n < 2 || count < 1) {
			result.addAll(points);
			return result;
		}
		double total = 0;
		for (int i = 0; i < n; i++) {
			double[] a = (double[]) points.get(i);
			double[] b = (double[]) points.get((i + 1) % n);
			total += Math.hypot(b[0] - a[0], b[1] - a[1]);
		}
		if (total == 0) {
			result.addAll(points);
			return result;
		}
		double spacing = total / count;
		// Walks the edges, placing a point each time the distance covered reaches the next mark.
		int edge = 0;
		double edgeStart = 0;
		for (int k = 0; k < count; k++) {
			double mark = k * spacing;
			double[] a = (double[]) points.get(edge);
			double[] b = (double[]) points.get((edge + 1) % n);
			double len = Math.hypot(b[0] - a[0], b[1] - a[1]);
			while (edgeStart + len < mark && edge < n - 1) {
				edgeStart += len;
				edge++;
				a = b;
				b = (double[]) points.get((edge + 1) % n);
				len = Math.hypot(b[0] - a[0], b[1] - a[1]);
			}
			double t = len == 0 ? 0 : Math.min(1, (mark - edgeStart) / len);
			result.add(new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
		}
		return result;
	}
}
