/*
 * Gathers unrelated string values as public static fields that other code reads by name. The
 * fields are not final, so any code can reassign one, and every later reader then sees the new
 * value.
 */
package com.google.android.datatransport.cct.constants;

public class TransportStrings {
    public static String decryptErrorPrefix = "Failed to decrypt ";
    public static String ensureImeVisibleName = "ensureImeVisible";
    public static String emptyString = "";
    /**
     * Starts with a closing quote, so it is meant to follow a quoted name opened earlier in the
     * same message.
     */
    public static String notFoundOnSuffix = "\" not found on ";
    public static String resizeFullScreenError = "Cannot resize to a full-screen ad.";
    /**
     * Ends with an equals sign, so the position value is appended directly after it.
     */
    public static String anchorInfoPrefix = "AnchorInfo{mPosition=";
    public static String wallTotalArea = "WALL_TOTAL_AREA";
    public static String electricDevice2 = "Electric device 2";
    public static String readOnlyCollectionError = "Operation is not supported for read-only collection";
    /**
     * Format pattern with one %s placeholder, filled by a single argument.
     */
    public static String paddingAlreadyInAlphabet = "Padding character %s was already in alphabet";
    public static String yLetter = "y";
    public static String metaMimeType = "application/meta";
    public static String pngImageType = "IMAGE_PNG";
    /**
     * Holds two newline-terminated lines, so further lines can be concatenated directly after it.
     */
    public static String alignedDimensionHeader = "100\nAcDbAlignedDimension\n";
    public static String limitAdTrackingKey = "limit_ad_tracking";
    public static String contentKey = "content";
    public static String adsContentName = "Ads-cont";
    public static String doorName = "door";
    public static String contentInsetsField = "mContentInsets";
    public static String kotlinCharName = "kotlin.Char";
    public static String utcZoneId = "UTC";
    public static String newline = "\n";
    public static String storageRadiatorName = "Storage Radiator";
    /**
     * Format pattern taking one argument for the file name, and it ends with a trailing space.
     */
    public static String storeLocalesErrorFormat = "Storing App Locales : FileNotFoundException: Cannot open file %s for writing ";
    public static String zzbName = "zzb";
    public static String zzaVName = "zzaV";
    public static String bannerAdUnit = "728x90_as";
    public static String surfaceTripleMagneticName = "exampledev.surfaceTripleMagnetic3";
    public static String perimeterTag = "<perimeter>";
    public static String clientTypeKey = "clientType";
    public static String aesGcmSivKeyTypeUrl = "type.googleapis.com/google.crypto.tink.AesGcmSivKey";
    public static String statePrefix = "State ";
    public static String remoteCallError = "#007 Could not call remote method.";
    public static String mpeg2MimeType = "video/mpeg2";
    /**
     * Begins with a comma and space, so it joins onto earlier text rather than starting a string.
     */
    public static String maxLengthSuffix = ", maxLength=";
    public static String loadKey = "load";
    public static String zzpName = "zzp";
    public static String pLetter = "p";
    public static String oldSkuPurchaseError = "Old SKU purchase information(token/id) or original external transaction id must be provided.";
    public static String otherAirspeedName = "other-airspeed";
    public static String slashSeparator = "/";
    public static String interpolatorName = "interpolator";
}
