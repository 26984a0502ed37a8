package lookup.tables;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class SharedStrings {
    /** ShapeView: V3 key that sets all three solid edges. */
    public static final String allSolidSidesKey = "ca";
    /** ShapeView: pattern of a COL: list, whose group 1 is split on ','. */
    public static final String colorListPattern = "COL:(.+)";
}
