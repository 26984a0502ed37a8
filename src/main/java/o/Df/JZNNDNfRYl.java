package o.Df;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class JZNNDNfRYl {
    /** FurnitureCategory: catalog key before guymin.sl0, in SymbolLibrary's order. */
    public static final String CgwONr = "guymin.nd";
    /** ActivityHost: result extra of luName, as the constructor reads it. */
    public static final String lfkDhgM = "luName";
    /** Staircase: attribute of headroom, as the map constructor reads it. */
    public static final String mpfPsJhlT = "headroom";
}
