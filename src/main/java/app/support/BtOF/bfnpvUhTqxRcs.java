package app.support.BtOF;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class bfnpvUhTqxRcs {
    /** FurnitureCategory: catalog key between guymin.sl0 and guymin.sl1, in SymbolLibrary's order. */
    public static final String ngIWm = "guymin.slOut0";
    /** Wall2: attribute read into deltaX, as putAttributes writes it. */
    public static final String tsxd = "dx";
    /** Wall2: attribute of color2, as the map constructor reads it. */
    public static final String KdxyZRXCDpaPA = "c";
    /** DxfWriter: DXF group code of a line's end y, after 11. */
    public static final String wwKjKCqbMHRzgvi = "21\n";
    /** Staircase: attribute read into prevId, as putAttributes writes it. */
    public static final String XqgLvMXaIEmbpkj = "prevId";
}
