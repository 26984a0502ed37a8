package text.keys;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class KeyStrings {
    /** SymbolLibrary: key whose #sizeKey names it. */
    public static final String surfaceSingleElectronic0Key = "guymin.surfaceSingleElectronic0";
    /** SymbolLibrary: key of the display name, as the drawing's literal key. */
    public static final String wallAnchorCKey = "helitech.wallAnchorC";
}
