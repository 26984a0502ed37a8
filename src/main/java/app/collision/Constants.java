package app.collision;

/**
 * Constants shared by plan searches.
 */
public final class Constants {
	/**
	 * Distance of a search that has found nothing yet: farther than any hit.
	 */
	public static final double UNSET = Double.MAX_VALUE;

	private Constants() {
	}
}
