package format.numbers;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class NumberStrings {
    /** ShapeView: decimal point put in place of a decimal comma. */
    public static final String commaReplacement = ".";
}
