package e.Zf;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class GNeuAZWBom {
    /** DxfWriter: DXF group code of a BLOCK_RECORD handle. */
    public static final String HPsAYDKBewDgjV = "5\n";
    /** StairShape: value of "f" for a flat stair, as putAttributes writes it. */
    public static final String IyBsjVk = "1";
}
