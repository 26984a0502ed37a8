package strings.formats;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class FormatStrings {
    /** ItemProperties: number format of a room's area multiplier (0.001 to 10). */
    public static final String AREA_MULT_FORMAT = "0.###";
}
