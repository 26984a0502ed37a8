package com.ml.planik.android.activity.collision.JU;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class COgVx {
    /** FurnitureCategory: catalog key after guymin.acOutlet1, in SymbolLibrary's order. */
    public static final String pXCfr = "guymin.cd";
    /** FurnitureCategory: catalog key after office.waterDispenser; the office drawing not otherwise listed. */
    public static final String VQrIOM = "office.lamp";
    /** FurnitureCategory: catalog key between fire.hp and fire.cm, in SymbolLibrary's order. */
    public static final String xlqzjs = "fire.cfa";
    /** Level: attribute read into title, as putAttributes writes it. */
    public static final String tcLVf = "title";
    /** Room: child list of the pillars, beside "edges" and "labels". */
    public static final String syDxuBgGbnBo = "pillars";
    /** DxfWriter: DXF text style group of a TEXT entity. */
    public static final String stZ = "7\nStandard\n";
}
