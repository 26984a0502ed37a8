package Q0.CkE;

/**
 * String pool; only the fields read by the app are declared.
 */
public final class ltTlNd {
    /** BoschGlmSocketConnection: label of the debug-log line for an EDC reading. */
    public static String ZTWRqEbBpOAC = "EDC result: ";
    /** FurnitureCategory: catalog key between helitech.shrub and helitech.spa; the helitech drawing of SymbolLibrary not otherwise listed. */
    public static final String zHRai = "helitech.pool";
    /** ActivityHost: intent extra read into docTitle, as returnResult writes it. */
    public static final String ufxCgYdY = "docTitle";
    /** StairShape: value of "f" written for a stepped (not flat) stair; false flags are written empty. */
    public static final String dtiTpZacGwy = "";
}
