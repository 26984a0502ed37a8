package app.helpers.text;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class TextAttributes {
    /** SvgCanvas: attribute that takes the text outline. */
    public static final String outlineAttribute = "stroke";
}
