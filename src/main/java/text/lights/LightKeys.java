package text.lights;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class LightKeys {
    /** SymbolLibrary: key of the display name, as the description's and drawing's literal key. */
    public static final String recessedQuadKey = "guymin.recessedQuadElectronic2";
}
