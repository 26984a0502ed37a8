package com.google.android.datatransport.cct.Toj;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class yxVz {
    /** FurnitureCategory: catalog key between guymin.surfaceTripleElectronic0 and 2. */
    public static final String szGaLiqZgIMS = "guymin.surfaceTripleElectronic1";
    /** MeasurementPoint: chloride method key of material "other", as for "chloride". */
    public static final String EFrKIrtLXZNndCr = "hcl";
    /** TagName.toString: text before the quoted name. */
    public static final String NgYYJMDRMhvrPI = "TagName{name=\"";
    /** SlopeTriangleShape: title of the same-colour property row, as addProperties names it. */
    public static final String bJMRnuACOkTLH = "sameColor";
    /** SpacedRadiator: attribute of mainSpacing, as readProperties reads it. */
    public static final String fRW = "ms";
    /** CalculatorKeypad: tag of the delete key. */
    public static final String jrHWMBBOpF = "del";
}
