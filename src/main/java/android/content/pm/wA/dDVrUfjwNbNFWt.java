package android.content.pm.wA;

/**
 * String pool; only the fields read by the app are declared.
 */
public final class dDVrUfjwNbNFWt {
    /** DevicesDialog: debug-log text for a scan result without a scan record. */
    public static String yheiVnWnsZ = "none";
    /** SymbolGroup: title of the colour-mode property row, as addProperties names it. */
    public static final String EQQW = "colG";
    /** DefaultColorTool: preference of the edge colour at index 4, as WallDrawTool reads it. */
    public static final String uECPUsANXpA = "defEdgeColorOutSepCorner";
}
