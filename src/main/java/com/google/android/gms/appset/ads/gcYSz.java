/*
 * Holds string constants of many kinds (messages, keys, identifiers, format patterns and text
 * fragments) as public static fields. It has no methods or other logic.
 */
package com.google.android.gms.appset.ads;

/**
 * None of the fields is final, so any code can reassign them at run time. A reader gets whatever
 * value was last stored, which may differ from the literal shown here.
 */
public class gcYSz {
    public static String BfTMEW = "setAdListener must be called on the main UI thread.";
    public static String BucS = "impressionType";
    public static String BznnObJkLJVHk = "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
    public static String ECaOQpsA = "MeasurementManagerFutures is null";
    /**
     * EHeiFvwKB and OZeZ start with the same text but are separate fields, so reassigning one
     * leaves the other unchanged.
     */
    public static String EHeiFvwKB = "zza";
    /**
     * The leading space is part of the value, so it can be appended directly after other text
     * without adding a separator.
     */
    public static String EddWWGpPbtQd = " requestTimeMs";
    public static String EpqjpPrKG = "SHA256";
    public static String FIEqJhpwnOvi = "Do not call dispatchConfigurationChanged() on host. Host implements OnConfigurationChangedProvider and automatically dispatches configuration changes to fragments.";
    public static String FdqjsjcQzUcpeHR = "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceDoubleMagnetic1|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.3|V2:1,0.3|SL1:2,dash,3|V1:0,0.7|V2:1,0.7|SL1:2,solid,3";
    public static String GfkKTKwpuN = "STRUCTURE";
    public static String HKaVOuyZx = "gads:sdk_environment_caching_expiry_ms:expiry";
    public static String HxgYXulX = "pageMargins";
    public static String JBadCsRwzBLu = "worker_class_name";
    public static String KhPNoNUtIrnW = "easy-read";
    public static String LQRG = "zzd";
    public static String NSFBy = "";
    /**
     * In java.text.DecimalFormat pattern syntax this groups digits in threes, so 1234567 would
     * format as 1,234,567.
     */
    public static String NlQeSbpgFp = "#,###";
    public static String OZeZ = "zza";
    public static String OjNSQg = "zzl";
    public static String PpVWVSLbZnwVZ = "AdWebViewImpl.loadUrl";
    public static String RdioCXiZTI = "general.dishwasher";
    public static String RxrIKsbwdNSn = "zze";
    public static String SSc = "objectFieldOffset";
    public static String ShJJrGKj = "setRenderInBrowser";
    public static String TRmLMTfbdQytiZ = "angleLength";
    public static String UekKDtjRsYx = "os";
    /**
     * Spaces on both sides let this sit between two other pieces of text when concatenated.
     */
    public static String WyNy = " Name: ";
    public static String XJwbJbxDn = "Failed to get native ad assets from app install ad mapper";
    public static String XVepmb = "CachedViewHolder to be recycled: ";
    public static String YSRerwTYqik = "backoff_policy";
    public static String YmDTLG = "ppacwe_ts";
    public static String dyfYSJFuOFDZNa = "FragmentManager";
    public static String eovtxjRi = "CELL";
    public static String grDtywWg = "";
    /**
     * Ends with a space so a number can follow directly, giving for example a message ending in
     * "unread size: 12".
     */
    public static String hDtLPFNuU = "Parcel data not fully consumed, unread size: ";
    public static String kqbpjmYbeFtts = ": ";
    public static String mqJeO = ",R";
    public static String oSOQyumwH = "<this>";
    public static String qgwCSVDxFEdVWB = "Unable to collect necessary private methods. Fallback to legacy implementation.";
    public static String qqWfMFGw = "zzh";
    public static String tlQgn = "An internal error occurred.";
    public static String uYK = "Remote exception loading a rewarded RTB ad";
    public static String ueemcyYxJ = "deleting the database file: ";
    public static String uwaqIChOMVWQGXj = "application/cea-708";
    public static String vsqv = "Error parsing the intent data.";
    public static String wnljk = "com.google.android.gms.measurement.AppMeasurement";
    public static String yBjqrezNb = "MediaCodecInfo";
    public static String ygUISvg = "is_designed_for_families";
    public static String zcqfapHqFjp = "refreshIfDestroyed: Lock released";
}
