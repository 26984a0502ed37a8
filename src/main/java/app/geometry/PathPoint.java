package app.geometry;

/**
 * Points of the polygon clipper. Coordinates are fixed-point longs (see app.math.ClipperUtils for
 * the scale); each point also carries a z value that the clipper keeps on output vertices and that
 * the z-fill callback sets on new intersection vertices.
 */
public abstract class PathPoint {

	private PathPoint() {
	}

	public static class Point {
		private final long x;
		private final long y;
		private long z;

		public Point(long x, long y) {
			this(x, y, 0);
		}

		public Point(long x, long y, long z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public Point(Point source) {
			this(source.x, source.y, source.z);
		}

		public long getX() {
			return x;
		}

		public long getY() {
			return y;
		}

		public long getZ() {
			return z;
		}

		public void setZ(long z) {
			this.z = z;
		}

		public long getXFixed() {
			return x;
		}

		public long getYFixed() {
			return y;
		}

		/**
		 * Points are equal when x and y match; z is not compared.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Point)) {
				return false;
			}
			Point p = (Point) o;
			return x == p.x && y == p.y;
		}

		@Override
		public int hashCode() {
			return Long.hashCode(x * 31 + y);
		}

		@Override
		public String toString() {
			return "(" + x + "," + y + "," + z + ")";
		}
	}
}
