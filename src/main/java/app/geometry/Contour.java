package app.geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * One polygon or polyline of the clipper: a list of fixed-point points, closed implicitly from
 * the last point back to the first.
 */
public class Contour extends ArrayList<PathPoint.Point> {

	public Contour() {
	}

	public Contour(int capacity) {
		super(capacity);
	}

	public Contour(Collection<? extends PathPoint.Point> points) {
		super(points);
	}

	/**
	 * Signed area in fixed units squared: positive for counter-clockwise order with y up
	 * (clockwise on a y-down screen). Fewer than three points give 0.
	 */
	public double getArea() {
		int n = size();
		if (n < 3) {
			return 0;
		}
		double a = 0;
		PathPoint.Point prev = get(n - 1);
		for (int i = 0; i < n; i++) {
			PathPoint.Point cur = get(i);
			a += ((double) prev.getX() + cur.getX()) * ((double) prev.getY() - cur.getY());
			prev = cur;
		}
		return -a * 0.5;
	}

	/**
	 * The clipper's orientation test: true when the signed area is not negative. Outer contours
	 * of a clip result answer true, holes false.
	 */
	public boolean isClosed() {
		return getArea() >= 0;
	}

	public void reverse() {
		Collections.reverse(this);
	}
}
