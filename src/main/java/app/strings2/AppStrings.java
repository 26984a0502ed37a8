/*
 * Holds shared string constants, such as keys, MIME types, algorithm names, error messages and
 * shape templates, as public static fields that are not final, so any code can reassign one and
 * every later reader sees the new value.
 */
package app.strings2;

public class AppStrings {
    public static String adQualityMetricsKey = "gads:ad_quality_metrics:enabled";
    public static String arrayDequeEmptyError = "ArrayDeque is empty.";
    public static String blockedKey = "blocked";
    /**
     * Pipe-separated entries: those starting with # are key=value settings and the rest are steps
     * with colon-separated arguments, so splitting on the pipe and then on = or : recovers them.
     */
    public static String closeIconTemplate = "#ratio=1|#size=15.24|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:f63340,c0c0c0|Rbl:br:tr:tl:f1|STR:m:1|Rbl:br:tr:tl:0|CLOSE";
    public static String contextKey = "context";
    public static String createFromFamiliesMethod = "createFromFamiliesWithDefault";
    public static String directionKey = "DIRECTION";
    /**
     * heightSizeKey holds the same "d", but they are separate fields, so reassigning one leaves
     * the other unchanged.
     */
    public static String dKey = "d";
    /**
     * emptyValue holds the same empty string as an independent field.
     */
    public static String emptyString = "";
    public static String emptyValue = "";
    public static String encodedBlock = "yYlfo3JOLIfvdgBq3U3deu0pC6YiXdEdqGnVULE/KCllAkaO/XSsVQU+sKDN/uG0";
    public static String encodedValue = "g107GCb4k6+PXON8scRHoxvRnyAK9ZOpFHjKTWKkbXc=";
    public static String eventsKey = "events";
    public static String exoPlayerVersionKey = "exo_player_version";
    public static String flvMimeType = "video/x-flv";
    public static String hashCodeMethod = "hashCode";
    public static String httpGet = "GET";
    /**
     * Ends with = so that an id value appended directly completes the parameter.
     */
    public static String idParamPrefix = "_id=";
    public static String invalidAccountError = "An invalid account was specified when connecting. Please provide a valid account.";
    /**
     * Leaves the bracket open, so the appended info has to be followed by a closing bracket.
     */
    public static String infoSeparatorStart = ", info=[";
    public static String ipcmKey = "ipcm";
    public static String keySizeError = "key size too small, need at least 16 bytes";
    public static String listSeparator = ", ";
    public static String lockScreenWebViewsKey = "gads:lock_screen_webviews:enabled";
    /**
     * Format string with two %s slots filled in order, min then max; for example, formatting with
     * 3 and 2 gives "min (3) must be less than or equal to max (2)".
     */
    public static String minMaxError = "min (%s) must be less than or equal to max (%s)";
    public static String media3CuesMimeType = "application/x-media3-cues";
    public static String nKey = "n";
    public static String neighboringUrlError = "neighboring content URL should not be null or empty";
    public static String notAllowedError = "Not allowed.";
    public static String permissionGrantResultsExtra = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";
    /**
     * Ends in a space so that the URL or message can be appended directly.
     */
    public static String pingErrorPrefix = "Error while pinging URL: ";
    public static String rsaAlgorithm = "RSA";
    public static String recyclerViewName = "RecyclerView";
    public static String reKey = "RE";
    public static String remoteCaptureUrlKey = "gads:remote_capture_service_url";
    public static String requesterTypeKey = "requester_type_2";
    public static String rewardedType = "rewarded";
    public static String rubidiumAttributionKey = "gads:rubidium_attribution_reporting:enabled";
    public static String rivKey = "riv";
    public static String stateKey = "state";
    /**
     * Starts with a space so that it reads as a sentence once it is appended after a name.
     */
    public static String superOnStopError = " did not call through to super.onStop()";
    /**
     * sha256Digest holds the identical algorithm name, and either can be passed to
     * MessageDigest.getInstance.
     */
    public static String sha256Algorithm = "SHA-256";
    public static String sha256Digest = "SHA-256";
    public static String showsUiKey = "showsUserInterface";
    /**
     * Uses the same entry layout as closeIconTemplate; some # settings hold comma-separated pairs,
     * and step names such as V1, V2 and SL1 repeat, so storing steps by name alone would lose
     * entries.
     */
    public static String surfaceTemplate = "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=guymin.surfaceTripleMagnetic2|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,dash,3|V1:0,0.5|V2:1,0.5|SL1:2,dash,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3";
    public static String separatorLine = "==============";
    public static String timpKey = "timp";
    public static String tcStringKey = "IABTCF_TCString";
    public static String tit2FrameId = "TIT2";
    public static String timestampKey = "timestamp";
    public static String userPresentAction = "android.intent.action.USER_PRESENT";
    public static String userType = "user";
    public static String utf8Charset = "UTF-8";
    public static String clockFaceName = "ClockFace";
    public static String valueNullError = "value == null";
    public static String valuesKey = "values";
    public static String versionKey = "version";
    public static String webViewCloseError = "Tried to close a WebView that wasn't an AdWebView.";
    public static String wifiType = "WIFI";
    public static String widthKey = "w";
    public static String zzwKey = "zzw";
    public static String zzbKey = "zzb";
    public static String zzcKey = "zzc";
    /** ShapeView: CS: size key of the height (beside "w" and "d"). */
    public static String heightSizeKey = "d";
    /** SymbolLibrary: key of the oven drawing; the general catalog item without another drawing. */
    public static String generalConfigKey = "general.owen";
}
