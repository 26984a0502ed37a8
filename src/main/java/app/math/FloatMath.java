package app.math;

/**
 * Float helpers for 4×4 column-major matrices (android.opengl.Matrix layout).
 */
public abstract class FloatMath {

	/**
	 * Returns m × (x, y, z, 1) when point is true, m × (x, y, z, 0) (a direction, without the
	 * translation) when false.
	 */
	public static float[] transform(float[] m, double x, double y, double z, boolean point) {
		float w = point ? 1f : 0f;
		float fx = (float) x, fy = (float) y, fz = (float) z;
		return new float[] {
				m[0] * fx + m[4] * fy + m[8] * fz + m[12] * w,
				m[1] * fx + m[5] * fy + m[9] * fz + m[13] * w,
				m[2] * fx + m[6] * fy + m[10] * fz + m[14] * w};
	}

	/**
	 * The translation of m.
	 */
	public static float[] getTranslation(float[] m) {
		return new float[] {m[12], m[13], m[14]};
	}

	/**
	 * Unit normal of the triangle a, b, c after transforming it by m: (b - a) × (c - a),
	 * normalized. A degenerate triangle gives (0, 0, 0).
	 */
	public static float[] faceNormal(float ax, float ay, float az, float bx, float by, float bz,
			float cx, float cy, float cz, float[] m) {
		float[] e1 = transform(m, bx - ax, by - ay, bz - az, false);
		float[] e2 = transform(m, cx - ax, cy - ay, cz - az, false);
		double nx = (double) e1[1] * e2[2] - (double) e1[2] * e2[1];
		double ny = (double) e1[2] * e2[0] - (double) e1[0] * e2[2];
		double nz = (double) e1[0] * e2[1] - (double) e1[1] * e2[0];
		double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (len == 0) {
			return new float[3];
		}
		return new float[] {(float) (nx / len), (float) (ny / len), (float) (nz / len)};
	}
}
