/*
 * Holds a singleton table of mutable string fields: member and class names, preference and flag
 * keys, mime types, SQL text, a script and message texts. Every field is a public static field
 * exposed to Java and may be reassigned at run time.
 */
package app.misc.strings

object MiscConstants {

    @JvmField var zzdFieldName: String = "zzd"
    /**
     * zzjFieldName and zzjMemberName are separate fields with the same text, so reassigning one
     * leaves the other unchanged.
     */
    @JvmField var zzjFieldName: String = "zzj"
    @JvmField var zzaFieldName: String = "zza"
    @JvmField var zzjMemberName: String = "zzj"
    @JvmField var chacha20Poly1305Raw: String = "CHACHA20_POLY1305_RAW"
    /**
     * The alphabet has sixty-four characters in URL-safe Base64 order: 26 uppercase letters, 26
     * lowercase letters, 10 digits, then '-' and '_'. Index 62 is '-' and index 63 is '_'.
     */
    @JvmField var urlSafeBase64Alphabet: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    @JvmField var adLoaderBuilderCreatorClassName: String = "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator"
    @JvmField var installSourceInfoSignal: String = "PackageInfoSignalSource.getInstallSourceInfo"
    @JvmField var setFutureSeparator: String = ", setFuture=["
    @JvmField var receiverName: String = "<this>"
    /**
     * emptyString, emptyValue and emptyText are three independent fields, so assigning one does
     * not affect the others.
     */
    @JvmField var emptyString: String = ""
    @JvmField var emptyValue: String = ""
    @JvmField var emptyText: String = ""
    @JvmField var pgsSubtitleCodec: String = "S_HDMV/PGS"
    @JvmField var pluginRegexKey: String = "gads:plugin_regex"
    @JvmField var colorKey: String = "color"
    /**
     * Evaluating this script returns an object whose text property holds the inner text of the
     * page body.
     */
    @JvmField var innerTextScript: String = "(function() { return  {text:document.body.innerText}})();"
    @JvmField var boxParserClassName: String = "com.coremedia.iso.AbstractBoxParser"
    @JvmField var moduleDescriptorSuffix: String = ".ModuleDescriptor"
    @JvmField var actionKey: String = "action"
    @JvmField var keySizeMismatchMessage: String = "Key size mismatch"
    /**
     * The two placeholders are bound in order: the first argument is the backend name and the
     * second is the priority.
     */
    @JvmField var backendPrioritySelection: String = "backend_name = ? and priority = ?"
    @JvmField var jsonMimeType: String = "application/json"
    @JvmField var windowService: String = "window"
    @JvmField var playerReleaseTimeoutMessage: String = "Player release timed out."
    @JvmField var generalPrefixedKey: String = "general.owen"
    @JvmField var fragmentManagerTag: String = "FragmentManager"
    @JvmField var webViewIncompatibleMessage: String = "This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily"

    @JvmField var adapterCreatorClassName: String = "com.google.android.gms.ads.internal.mediation.client.IAdapterCreator"
    @JvmField var atan: String = "atan"
    @JvmField var withSeparator: String = " with "
    @JvmField var requiresCharging: String = "requires_charging"
    @JvmField var rewardedInterstitialType: String = "REWARDED_INTERSTITIAL"
    @JvmField var flacMimeType: String = "audio/flac"
    @JvmField var appIdKey: String = "appid"
    @JvmField var broadcastReceiverConstraintTracker: String = "BrdcstRcvrCnstrntTrckr"
    @JvmField var requestPermissionsExtra: String = "androidx.activity.result.contract.extra.PERMISSIONS"
    @JvmField var appOpenBufferSizeLowerBoundKey: String = "gads:preload_app_open_buffer_size:lower_bound"
    @JvmField var successStatus: String = "SUCCESS"
    /**
     * The parentheses and dots are literal characters, not a pattern.
     */
    @JvmField var lastCallMessage: String = "last(...)"
    @JvmField var viewIntentAction: String = "android.intent.action.VIEW"
    @JvmField var linkedForTroubleshootingMessage: String = "The device is successfully linked for troubleshooting."
    @JvmField var unifiedNativeAdLoadedListenerClassName: String = "com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener"
    @JvmField var titleTag: String = "<title>"
    @JvmField var parentJobCastMessage: String = "null cannot be cast to non-null type kotlinx.coroutines.ParentJob"
    /**
     * IF NOT EXISTS lets the statement run again, without failing, on a database that already has
     * the index.
     */
    @JvmField var workTagIndexCreateSql: String = "CREATE INDEX IF NOT EXISTS `index_WorkTag_work_spec_id` ON `WorkTag` (`work_spec_id`)"
    /**
     * Begins with a space so it can follow a preceding word directly.
     */
    @JvmField var bracketOpenSuffix: String = " ["

}
