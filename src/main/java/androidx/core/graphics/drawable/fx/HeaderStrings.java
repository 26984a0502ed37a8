package androidx.core.graphics.drawable.fx;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class HeaderStrings {
    /** SvgCanvas: document type line before the DTD address. */
    public static final String headerLine = "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\"\n";
    /** SvgCanvas: end of the opening group tag. */
    public static final String headerEnd = ">\n";
}
