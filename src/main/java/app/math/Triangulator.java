package app.math;

import app.util.IdSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Splits a polygon with holes into triangles by ear clipping. Holes are first joined to the outer
 * ring by bridge edges, which makes one ring to clip.
 */
public class Triangulator {

	private static final class Node {
		final int index;
		final double x;
		final double y;
		Node prev;
		Node next;

		Node(int index, double x, double y) {
			this.index = index;
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * coords holds the points, dim values each (x and y first); holeStarts holds the point index
	 * at which each ring after the first starts. Returns point indices, three per triangle, each
	 * triangle counter-clockwise (positive area with y up).
	 */
	public IdSet triangulate(double[] coords, int[] holeStarts, int dim) {
		int count = coords.length / dim;
		IdSet triangles = new IdSet(Math.max(3, count * 3));
		int outerEnd = holeStarts != null && holeStarts.length > 0 ? holeStarts[0] : count;
		Node outer = ring(coords, dim, 0, outerEnd, true);
		if (outer == null) {
			return triangles;
		}
		if (holeStarts != null && holeStarts.length > 0) {
			List<Node> holes = new ArrayList<>();
			for (int h = 0; h < holeStarts.length; h++) {
				int end = h + 1 < holeStarts.length ? holeStarts[h + 1] : count;
				Node hole = ring(coords, dim, holeStarts[h], end, false);
				if (hole != null) {
					holes.add(rightmost(hole));
				}
			}
			// Holes further right are joined first, so later bridges cannot cross earlier ones.
			holes.sort(Comparator.comparingDouble((Node n) -> n.x).reversed());
			for (Node hole : holes) {
				outer = bridge(hole, outer);
			}
		}
		clip(outer, triangles);
		return triangles;
	}

	/**
	 * Links points start to end - 1 into a ring, counter-clockwise for the outer ring and
	 * clockwise for holes; repeated points are dropped. Fewer than three points give null.
	 */
	private static Node ring(double[] coords, int dim, int start, int end, boolean counterClockwise) {
		if (end - start < 3) {
			return null;
		}
		double area = 0;
		for (int i = start, j = end - 1; i < end; j = i++) {
			area += coords[j * dim] * coords[i * dim + 1] - coords[i * dim] * coords[j * dim + 1];
		}
		boolean forward = (area > 0) == counterClockwise;
		Node last = null;
		for (int k = 0; k < end - start; k++) {
			int i = forward ? start + k : end - 1 - k;
			double x = coords[i * dim], y = coords[i * dim + 1];
			if (last != null && last.x == x && last.y == y) {
				continue;
			}
			Node n = new Node(i, x, y);
			if (last == null) {
				n.prev = n;
				n.next = n;
			} else {
				n.next = last.next;
				n.prev = last;
				last.next.prev = n;
				last.next = n;
			}
			last = n;
		}
		if (last != null && last.next != last && last.x == last.next.x && last.y == last.next.y) {
			remove(last);
			last = last.prev;
		}
		return last == null || last.next == last || last.next.next == last ? null : last.next;
	}

	private static Node rightmost(Node ring) {
		Node best = ring;
		Node n = ring.next;
		while (n != ring) {
			if (n.x > best.x || (n.x == best.x && n.y < best.y)) {
				best = n;
			}
			n = n.next;
		}
		return best;
	}

	/**
	 * Joins the hole whose rightmost point is m to the ring through a vertex of the ring that m
	 * can see, with a cut going there and back.
	 */
	private static Node bridge(Node m, Node outer) {
		Node p = visibleVertex(m, outer);
		if (p == null) {
			return outer;
		}
		// Copies of m and p close the cut: p -> m -> hole ... -> m' -> p' -> rest of the ring.
		Node m2 = new Node(m.index, m.x, m.y);
		Node p2 = new Node(p.index, p.x, p.y);
		Node pNext = p.next;
		Node mPrev = m.prev;
		p.next = m;
		m.prev = p;
		m2.prev = mPrev;
		mPrev.next = m2;
		m2.next = p2;
		p2.prev = m2;
		p2.next = pNext;
		pNext.prev = p2;
		return outer;
	}

	private static Node visibleVertex(Node m, Node outer) {
		// Nearest edge crossed by the ray from m towards +x.
		double hx = m.x, hy = m.y;
		double qx = Double.POSITIVE_INFINITY;
		Node edge = null;
		Node a = outer;
		do {
			Node b = a.next;
			if (hy <= Math.max(a.y, b.y) && hy >= Math.min(a.y, b.y) && a.y != b.y) {
				double x = a.x + (hy - a.y) * (b.x - a.x) / (b.y - a.y);
				if (x >= hx && x < qx) {
					qx = x;
					edge = a.x > b.x ? a : b;
					if (x == hx) {
						return edge;
					}
				}
			}
			a = b;
		} while (a != outer);
		if (edge == null) {
			return null;
		}
		// A reflex vertex inside the triangle m, hit point, edge end blocks the view; the one
		// making the smallest angle with the ray is visible instead.
		Node best = edge;
		double bestTan = Double.POSITIVE_INFINITY;
		Node n = outer;
		do {
			if (n != edge && hx <= n.x && n.x <= edge.x && inTriangle(hx, hy, qx, hy, edge.x, edge.y, n.x, n.y)) {
				double tan = Math.abs(hy - n.y) / (n.x - hx);
				if (tan < bestTan && cross(n.prev, n, n.next) < 0) {
					best = n;
					bestTan = tan;
				}
			}
			n = n.next;
		} while (n != outer);
		return best;
	}

	private static void clip(Node ear, IdSet triangles) {
		Node stop = ear;
		int guard = 0;
		while (ear.prev != ear.next) {
			Node prev = ear.prev, next = ear.next;
			if (isEar(ear)) {
				triangles.add(prev.index);
				triangles.add(ear.index);
				triangles.add(next.index);
				remove(ear);
				ear = next.next;
				stop = ear;
				guard = 0;
				continue;
			}
			ear = next;
			if (ear == stop) {
				// No ear in a full pass (rounding or a self-touching ring): cut a degenerate
				// corner, or failing that the current one, so the rest can still be split.
				Node cut = ear;
				Node n = ear;
				do {
					if (cross(n.prev, n, n.next) == 0) {
						cut = n;
						break;
					}
					n = n.next;
				} while (n != ear);
				if (cross(cut.prev, cut, cut.next) != 0) {
					triangles.add(cut.prev.index);
					triangles.add(cut.index);
					triangles.add(cut.next.index);
				}
				ear = cut.next;
				remove(cut);
				stop = ear;
				if (++guard > 100000) {
					return;
				}
			}
		}
	}

	private static boolean isEar(Node ear) {
		Node a = ear.prev, b = ear, c = ear.next;
		if (cross(a, b, c) <= 0) {
			return false;
		}
		Node p = c.next;
		while (p != a) {
			boolean atCorner = (p.x == a.x && p.y == a.y) || (p.x == b.x && p.y == b.y) || (p.x == c.x && p.y == c.y);
			if (!atCorner && inTriangle(a.x, a.y, b.x, b.y, c.x, c.y, p.x, p.y) && cross(p.prev, p, p.next) <= 0) {
				return false;
			}
			p = p.next;
		}
		return true;
	}

	/** Twice the signed area of a, b, c: positive when counter-clockwise. */
	private static double cross(Node a, Node b, Node c) {
		return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
	}

	private static boolean inTriangle(double ax, double ay, double bx, double by, double cx, double cy, double px, double py) {
		double d1 = (bx - ax) * (py - ay) - (by - ay) * (px - ax);
		double d2 = (cx - bx) * (py - by) - (cy - by) * (px - bx);
		double d3 = (ax - cx) * (py - cy) - (ay - cy) * (px - cx);
		boolean neg = d1 < 0 || d2 < 0 || d3 < 0;
		boolean pos = d1 > 0 || d2 > 0 || d3 > 0;
		return !(neg && pos);
	}

	private static void remove(Node n) {
		n.prev.next = n.next;
		n.next.prev = n.prev;
	}
}
