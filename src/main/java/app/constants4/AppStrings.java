/*
 * Holds string constants as public static fields: keys, log and error messages, names, a MIME
 * type, an Android broadcast action and two regular expressions. None is final, so any class can
 * reassign one at run time and every later reader sees the new text; they are also not
 * compile-time constants, so callers read them when used instead of inlining them.
 */
package app.constants4;

public class AppStrings {
    public static String codecCreatePrefix = "createCodec:";
    public static String emptyString = "";
    public static String zzeKey = "zze";
    public static String valueKey = "value";
    public static String thisKey = "<this>";
    public static String fragmentManagerName = "FragmentManager";
    public static String launcherOverlayNoIntentMessage = "No intent data for launcher overlay.";
    public static String messageKey = "message";
    public static String expandedKey = "expanded";
    public static String mediaPeriodHolderName = "MediaPeriodHolder";
    public static String ecKeyPlus3 = "ec+3";
    public static String serializedProtoDataKey = "serialized_proto_data";
    public static String sourceSubfieldPrefix = "Source subfield ";
    public static String unspecifiedName = "UNSPECIFIED";
    public static String doorAreaLabel = "Door area";
    public static String wKey = "W";
    /**
     * Leading and trailing spaces let it sit between two concatenated parts.
     */
    public static String withParametersSuffix = " with parameters ";
    public static String hidingNativeAdsMessage = "Hiding native ads overlay.";
    public static String syncEmailKey = "syncEmail";
    public static String twoText = "2";
    public static String isPausedKey = "isPaused";
    public static String pageRangeErrorMessage = "currentPage cannot be after lastPage";
    public static String subripMimeType = "application/x-subrip";
    public static String bluetoothDiscoveryFinishedAction = "android.bluetooth.adapter.action.DISCOVERY_FINISHED";
    public static String responseCodeKey = "RESPONSE_CODE";
    /**
     * Matches a whole string such as rgba(255,0,0,0.5) with no spaces; groups 1 to 3 each capture
     * one to three digits with no range check, so 999 passes, and group 4 captures the alpha,
     * which may be empty, as in rgba(1,2,3,).
     */
    public static String rgbaColorPattern = "^rgba\\((\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d*\\.?\\d*?)\\)$";
    public static String zzzKey = "zzz";
    public static String inAppSignatureListKey = "INAPP_DATA_SIGNATURE_LIST";
    public static String intTypeName = "int";
    public static String moveFurnitureHandleAction = "MOVE_FURNITURE_HANLE";
    public static String inconsistentState = "inconsistent";
    /**
     * A regex character class: in the Java literal four backslashes become two, which the regex
     * reads as one literal backslash, alongside slash, colon, star, question mark, double quote,
     * angle brackets and pipe.
     */
    public static String invalidFileNameCharsPattern = "[\\\\/:*?\"<>|]";
    public static String sansSerifFamily = "sans-serif";
    public static String transitionValuesPrefix = "TransitionValues@";
    /**
     * Same text as thisKey, but a separate field, so reassigning one leaves the other unchanged.
     */
    public static String thisReceiverKey = "<this>";
    public static String cascadeName = "CASCADE";
    public static String gesturesPublicKeyName = "gads:gestures:pk";
    public static String actionKey = "action";
    public static String rewardedName = "rewarded";
    public static String startIndexLabel = "start index";
    public static String zzkKey = "zzk";
    public static String deviceKey = "device";
    public static String hashSymbol = "#";
    public static String zzgKey = "zzg";
    public static String mediationLoadFailedPrefix = "failed to load mediation ad: ErrorCode = ";
    public static String cuiMonitoringEnabledFlag = "gads:cui_monitoring_v2_enabled";
    public static String propertiesName = "PROPERTIES";
    public static String unableToLogMessage = "Unable to log.";
    public static String adResponseTransportErrorMessage = "Error transporting the ad response";
    public static String activityKey = "activity";
    public static String gypsumGannKey = "gypsum-gann";
    public static String uKey = "u";
}
