package app.palette.colors;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class LabelColors {
    /** SvgCanvas: text colour of the outlined accent label style (-3). */
    public static final String accentColor = "yellow";
}
