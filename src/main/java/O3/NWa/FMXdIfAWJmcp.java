package O3.NWa;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class FMXdIfAWJmcp {
    /** DxfWriter: DXF escape before the four hex digits of a non-ASCII character. */
    public static final String HNsHGDg = "\\U+";
}
