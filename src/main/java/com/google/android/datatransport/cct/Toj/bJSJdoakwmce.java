package com.google.android.datatransport.cct.Toj;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class bJSJdoakwmce {
    /** FurnitureCategory: catalog key after guymin.surfaceTripleMagnetic2. */
    public static final String jRpUAJF = "guymin.surfaceTripleMagnetic3";
    /** Room: attribute of originY, as the map constructor reads it. */
    public static final String SFZmIYp = "y";
    /** MeasurementPoint: field spec of method "airspeed" of material "other". */
    public static final String wQjbxtbwYjNYVB = "other-airspeed";
    /** DxfWriter: DXF subclass marker before the extension points of an aligned DIMENSION. */
    public static final String TNcFohTt = "100\nAcDbAlignedDimension\n";
    /** DxfWriter: end of each TEXT group value. */
    public static final String YnxcjfVqLdnpjyw = "\n";
    /** Cabinet: the single-door front, one of the fronts its property row offers. */
    public static final String WTTHw = "door";
    /** SymbolLibrary: display name of mediapointti.electricDevice2. */
    public static final String OwcgQXDj = "Electric device 2";
    /** SymbolLibrary: display name of rtk.storageRadiator. */
    public static final String cExlwcCERJR = "Storage Radiator";
}
