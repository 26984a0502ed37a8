package app.collision;

import app.math.ClipperUtils;

public class ConstraintBuilder implements F3.a_2.g_2 {
	private final F3.d_2 graph;
	
	public ConstraintBuilder () {
		graph = new F3.d_2(4);
		graph.s = this;
	}
	
	/**
	 * Takes k1's low 32 bits if they match either half of k2, otherwise k1's high 32 bits, then
	 * halves with truncation toward zero.
	 */
	public static int halfIndex (F3.i_2.c_2 k1, F3.i_2.c_2 k2) {
		int x = (int) k1.l();
		int y = (int) (k1.l() >> 32);
		int x2 = (int) k2.l();
		int y2 = (int) (k2.l() >> 32);
		return (x == x2 || x == y2 ? x : y) / 2;
	}
	
	private static int pickCoordinate (F3.i_2.c_2 k1, F3.i_2.c_2 k2) {
		int x = (int) k1.l();
		int y = (int) (k1.l() >> 32);
		int x2 = (int) k2.l();
		int y2 = (int) (k2.l() >> 32);
		return x == x2 || x == y2 ? x : y;
	}
	
	public static void decodeInto (F3.i_2.c_2 k1, F3.i_2.c_2 k2, int[] coords) {
		int x = (int) k1.l();
		int y = (int) (k1.l() >> 32);
		int x2 = (int) k2.l();
		int y2 = (int) (k2.l() >> 32);
		int value = x == x2 || x == y2 ? x : y;
		coords[0] = value / 2;
		// Encodes parity plus sign as 0..3. For value -3: -3 / 2 = -1, and -3 % 2 = -1 gives 1,
		// plus 2 for negative, so 3.
		coords[1] = (value % 2 == 0 ? 0 : 1) + (value < 0 ? 2 : 0);
		coords[2] = value;
	}
	
	public static void setPoint (F3.i_2.c_2 destination, int geoX, int geoY) {
		// Stored doubled, so geo (3, 5) packs as 6 and 10 and halving recovers it.
		packPoint(destination, geoX * 2, geoY * 2);
	}
	
	// Packs x into the high and y into the low 32 bits
	private static void packPoint (F3.i_2.c_2 destination, int x, int y) {
		long value = 0;
		value |= x;
		value <<= 32;
		// The mask stops a negative y from sign-extending over x's bits.
		value |= 0xffffffffL & y;
		destination.f(value);
	}

	// Moves the low half of each previous point into the high half of the next one
	public static void propagateLinks (F3.g_2 selection) {
		// Starts with index at the last element, so element 0 takes the last element's low half.
		// Low halves are never changed, so the order of rewrites does not affect the result. An
		// empty selection does nothing.
		for (int i = 0, index = selection.size() - 1; i < selection.size(); index = i, i++) {
			F3.i_2.c_2 k = (F3.i_2.c_2) selection.get(i);
			long id = ((F3.i_2.c_2) selection.get(index)).l() << 32;
			long x = 0xffffffffL & k.l();
			k.f(id | x);
		}
	}
	
	@Override
	public void a (F3.i_2.c_2 pt1, F3.i_2.c_2 pt2, F3.i_2.c_2 pt3, F3.i_2.c_2 pt4, F3.i_2.c_2 destination) {
		// Each packed result half is the value shared by its pair of inputs.
		int x = pickCoordinate(pt1, pt2);
		int y = pickCoordinate(pt3, pt4);
		packPoint(destination, x, y);
	}
	
	public void addGraphEdges (F3.g_2 grid, F3.a_2.f_2 role) {
		graph.d(grid, role, true);
	}
	
	public void addShapeEdges (F3.h_2 composite, F3.a_2.f_2 role) {
		graph.c(composite, role, true);
	}
	
	public void unionShape (F3.h_2 composite) {
		graph.a(F3.a_2.a_3.UNION, composite, F3.a_2.e_2.POSITIVE, F3.a_2.e_2.POSITIVE);
	}
	
	public F3.h_2 buildShape () {
		return ClipperUtils.executeDifference(graph);
	}
	
	public F3.h_2 buildBounds () {
		return ClipperUtils.unionPaths(graph);
	}
}
