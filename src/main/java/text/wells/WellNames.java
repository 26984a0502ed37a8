package text.wells;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class WellNames {
    /** SymbolLibrary: key of the display name, as the drawing's literal key. */
    public static final String windowWellNoDrainKey = "helitech.windowWellND";
}
