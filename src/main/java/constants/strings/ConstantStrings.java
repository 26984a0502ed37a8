/*
 * Holds shared string constants such as log and error messages, map keys, attribute and type
 * names, file names, patterns and layout specs, which other classes read directly. Every field is
 * public, static and not final, so any code may reassign one, and each later read sees the new
 * value.
 */
package constants.strings;

public class ConstantStrings {
    public static String browserEmptySchemeMessage = "Action[browser]: empty scheme: ";
    public static String remoteUrlConnectedTrace = "RemoteUrlAndCacheKeyClientTask.onConnected";
    public static String totalRequestsKey = "total_requests";
    /**
     * Anchored at both ends, it matches a whole string of one or more ASCII letters, digits or
     * spaces: "ab 12" matches, "a-b" does not, and neither does a string with no characters.
     */
    public static String alphanumericPattern = "^[a-zA-Z0-9 ]+$";
    public static String windowFeatureError = "Window feature must be requested before adding content";
    public static String contentLengthHeader = "content-length";
    public static String malformedJsonName = "MalformedJson";
    public static String integrationManagerMetadataError = "The com.google.android.gms.ads.INTEGRATION_MANAGER metadata must have a String value.";
    /**
     * Same text as thisReceiverLabelAlt; the two are separate fields, so reassigning one leaves
     * the other unchanged.
     */
    public static String thisReceiverLabel = "<this>";
    public static String cleanupMessage = "Performing cleanup operations.";
    /**
     * The doubled backslash in the literal yields one backslash character, so the stored text is
     * three characters long.
     */
    public static String unicodeEscapePattern = "\\u+";
    public static String adViewKey = "ad_view";
    public static String adTypeKey = "ad_type";
    public static String getMethodName = "get";
    public static String clearcutEventsFileName = "clearcut_events.txt";
    public static String rsaPrivateKeyParseError = "Parsing RsaSsaPkcs1PrivateKey failed";
    /**
     * Lower-case drive prefix, so a plain equals or startsWith against "C:" does not match.
     */
    public static String driveLetterPrefix = "c:";
    public static String trueString = "true";
    public static String futureFailureMessage = "Failure occurred while trying to finish a future.";
    public static String aviExtractorTag = "AviExtractor";
    public static String hatchPrefix = "#hatch";
    public static String telemetryServiceStartAction = "com.google.android.gms.common.telemetry.service.START";
    public static String mimeType3gpp = "audio/3gpp";
    public static String rewardedAdType = "REWARDED";
    public static String fontSizeAttr = "fontSize";
    public static String layoutSpecString = "#ratio=1.5|#size=10|#min=5|#max=200|#top=105|#bottom=95|top=0.3|V1:0,top|V2:1,top|V3:0.5,top|Mbl:f0|A1:3|A2:br|Mbl|A1:3|A2:br|CLOSE|M3|V1:0.5,0|L1";
    /**
     * One line-feed character, not the platform line separator.
     */
    public static String newline = "\n";
    /**
     * The number minus one stored as text, not as an int.
     */
    public static String minusOne = "-1";
    public static String savedStateRegistryName = "savedStateRegistry";
    /**
     * Ends in a dot, so appending a flag name yields a full dotted key.
     */
    public static String adsFlagPrefix = "com.google.android.gms.ads.flag.";
    public static String emptyString = "";
    public static String encodedValue = "HmeElzU6FU2YZHWn4AE9Bktoyzv5Y/0H9g==";
    public static String zzbLookupName = "zzb";
    public static String webMessagePortCloseType = "WEB_MESSAGE_PORT_CLOSE";
    /**
     * Comma followed by one space; commaSeparatorAlt holds the same two characters.
     */
    public static String commaSeparator = ", ";
    public static String callToActionKey = "call_to_action";
    public static String textType = "TEXT";
    public static String centerXName = "CENTER_X";
    public static String copyOfSignature = "copyOf(this, newSize)";
    public static String zzmLookupName = "zzm";
    public static String altAttr = "alt";
    public static String gesturesDmsEnabledFlag = "gads:gestures:dms:enabled";
    public static String commaSeparatorAlt = ", ";
    public static String opaqueCodeId = "01F27K1063";
    public static String popupBackgroundDialogWarning = "Cannot set popup background for MODE_DIALOG, ignoring";
    public static String itemAlreadyOwnedCode = "ITEM_ALREADY_OWNED";
    public static String executableMagic = "MZ";
    public static String thisReceiverLabelAlt = "<this>";
    public static String telephoneOutletSpec = "#Telephoneoutlet|#ratio=1|#size=20,20|#min=10,10|#max=100,100|#top=35|#bottom=25|#symVert|Mtl|Lbl|V1:0,0.5|M1:f0|Ltr|Lbr|CLOSE|M1|Ltr|Lbr|CLOSE";
    public static String code3011 = "3011";
    public static String defLevelColorBottomAttr = "defLevelColorBottom";
    public static String javaLibraryPathProperty = "java.library.path";
    /** LicenseCheckHandler: start of the coupon payload before the partner's customer id. */
    public static String customerPrefix = "customer:";
}
