package app.ads.config;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class QfFt {
    /** DxfWriter: DXF group code of the dimension text's x, followed by 21 and 31. */
    public static final String fPBqe = "11\n";
}
