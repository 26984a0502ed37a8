package text.fire;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class FireKeys {
    /** SymbolLibrary: key of the drawing; the fire catalog item without another drawing. */
    public static final String symbolKey = "fire.ecdco2";
}
