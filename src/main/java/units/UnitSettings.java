package units;

/**
 * Length units of readings.
 */
public class UnitSettings {
	public enum Unit {
		/** Metres: what a meter's text reading is in when it names no unit. */
		G(100.0);

		/** Centimetres in one of this unit. */
		public final double centimetres;

		Unit(double centimetres) {
			this.centimetres = centimetres;
		}
	}
}
