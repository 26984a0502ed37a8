package M3.ioH;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class wgUSzbbros {
    /** FurnitureCategory: catalog key of the mirrored wall item after bathroom.wc; the one bathroom drawing of SymbolLibrary not otherwise listed. */
    public static final String BOtXLhLsEJknCU = "bathroom.wcButton";
    /** DxfWriter: DXF subclass marker of a LINE entity, as the plain line writer writes it. */
    public static final String WMGhzitPpopo = "100\nAcDbEntity\n";
}
