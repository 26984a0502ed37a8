package com.google.android.material.stateful.Qj;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class EVOM {
    /** DxfWriter: DXF group code of an entity handle. */
    public static final String BZXK = "5\n";
    /** PolygonRegion: attribute of the points, as readProperties reads it. */
    public static final String MVWzRZ = "coords";
    /** NumberedLabel: title of the style row, as addProperties names it. */
    public static final String NDyVV = "style";
    /** SymbolLibrary: key of the handset drawing; the electrical_pl catalog item without another drawing. */
    public static final String ADbxWt = "electrical_pl.videophone";
    /** MathFunctions: name of FUNCTIONS[21]. */
    public static final String rYCOmF = "signum";
}
