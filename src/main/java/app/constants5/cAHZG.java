package app.constants5;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class cAHZG {
    /** Level: separator inside an outline contour; ';' ends a contour, so this is ','. */
    public static final String zhzHcAngf = ",";
    /** SpiralStaircase: title of the headroom property row, as addProperties names it. */
    public static final String IZPM = "headroom";
}
