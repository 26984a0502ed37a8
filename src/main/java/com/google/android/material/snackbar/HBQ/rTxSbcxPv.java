package com.google.android.material.snackbar.HBQ;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class rTxSbcxPv {
    /** FurnitureCategory: catalog key between guymin.slOut0 and guymin.slOut1. */
    public static final String IfmkjrvDlVsVfIt = "guymin.sl1";
    /** PlanDatabase: selection by local id, followed by the id. */
    public static final String RZkAHTSIwL = "_id=";
    /** NumberedLabel: attribute of the suffix, as readProperties reads it. */
    public static final String efHBtOIwjArz = "s";
}
