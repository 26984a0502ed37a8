package app.attributes;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class AttributeNames {
    /** SvgCanvas: attribute that takes the text colour. */
    public static final String colorAttribute = "fill";
}
