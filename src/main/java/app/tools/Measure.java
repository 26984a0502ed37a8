/*
 * Wraps a number as either an int or a double behind one interface.
 */
package app.tools;

public interface Measure {
	int toInt();

	double toDouble();

	public static class IntMeasure implements Measure {
		private final int value;

		public IntMeasure(int value) {
			this.value = value;
		}

		@Override
		public double toDouble() {
			return this.value;
		}

		@Override
		public int toInt() {
			return this.value;
		}
	}

	public static class DoubleMeasure implements Measure {
		private final double value;

		public DoubleMeasure(double value) {
			this.value = value;
		}

		@Override
		public double toDouble() {
			return this.value;
		}

		@Override
		public int toInt() {
			// The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; values beyond the
			// int range clamp to its limits.
			return (int)this.value;
		}
	}
}
