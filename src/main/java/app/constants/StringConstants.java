/*
 * Holds a flat pool of string literals as public static fields: messages, tags, keys, a format
 * pattern and tokens, each read by name from elsewhere. The fields are not final, so any code can
 * reassign one and every later read sees the new value. Nothing here reads or combines them.
 */
package app.constants;

public class StringConstants {
    /**
     * Starts and ends with a space, so it reads correctly when concatenated between two other
     * pieces of text.
     */
    public static String fragmentNotFoundMessage = " that was not found in the set of active Fragments ";
    public static String customTemplateListenerName = "com.google.android.gms.ads.internal.formats.client.IOnCustomTemplateAdLoadedListener";
    public static String rmTag = "rm";
    public static String aes2Tag = "aes2";
    public static String gioneeDeviceModel = "GIONEE_WBL5708";
    /**
     * Written in JVM method-descriptor form: the name, then the parameter types in parentheses (J
     * is a long), then the return type.
     */
    public static String createSegmentSignature = "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;";
    public static String cornerBasinBatteryName = "CORNER_BASIN_BATTERY";
    public static String requestAgentName = "requestAgent";
    /**
     * A date-format pattern with no separators, giving fourteen digits from the four-digit year
     * down to seconds.
     */
    public static String timestampPattern = "yyyyMMddHHmmss";
    public static String zzdTag = "zzd";
    public static String encodedValue = "AWebkCwxAFiRaW6y4BM4C0tj2w==";
    public static String actionExecutionCompleted = "ACTION_EXECUTION_COMPLETED";
    public static String cacheDownloadedName = "gcacheDownloaded";
    public static String wTag = "w";
    public static String mmTag = "mm";
    public static String openBraceToken = "{";
    public static String sharedElementFirstOutHeader = ">>>>> SharedElementFirstOutViews <<<<<";
    public static String closeBraceToken = "}";
    public static String secondEncodedValue = "yV5Ezpu/FJ5eBLvg/Gvr42qBX8KcXLyHBG0rFZzzuBY=";
    public static String adManagerMetadataError = "getAdMetadata is not supported in Ad Manager AdView returned by AdLoader.";
    public static String zzaTag = "zza";
    public static String indexLabel = "Index:";
    public static String maxRetriesReachedName = "MAX_RETRIES_REACHED";
    public static String strokeName = "stroke";
    public static String longName = "long";
    public static String zzbTag = "zzb";
    public static String metadataUtilName = "MetadataUtil";
    public static String castContextError = "Can not cast Context to Application";
    public static String nullInterstitialError = "Can not show null mediation interstitial ad.";
    public static String ecdco2Tag = "fire.ecdco2";
    public static String rollerDoorName = "ROLLER_DOOR";
    public static String msTag = "ms";
    public static String adUnitIdKey = "ad_unit_id";
    public static String dxTag = "dx";
    /**
     * Holds the same text as zzbTag, so the two compare equal with equals even though they are
     * separate fields.
     */
    public static String zzbAltTag = "zzb";
    /**
     * Ends in a colon and a space so that an error detail can be appended directly.
     */
    public static String toByteArrayErrorPrefix = "Error in Data#toByteArray: ";
    public static String syncTrialStartedName = "sync_trial_started";
    /**
     * Begins with a comma and a space, for joining onto a preceding label inside a longer string.
     */
    public static String onCancellationSuffix = ", onCancellation=";
    public static String customTabsServiceAction = "android.support.customtabs.action.CustomTabsService";
    public static String operatingRateTag = "operating-rate";
    public static String doritosV2Name = "doritos_v2";
    public static String mp4aPrefix = "mp4a.40.";
    public static String httpResponseReadyName = "http-response-ready";
    public static String changeScrapTag = "[changeScrap]";
    public static String emptyString = "";
    public static String workTagName = "WorkTag";
    public static String eglColorspaceBt2020PqExt = "EGL_EXT_gl_colorspace_bt2020_pq";
    public static String previewingDebugMessagesName = "PREVIEWING_DEBUG_MESSAGES";
}
