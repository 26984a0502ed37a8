/*
 * Holds a singleton table of mutable string fields: class and member names, preference and flag
 * keys, type names, prefixes, suffixes and message texts. Each field is a public static field that
 * Java reaches without a getter, and any code may reassign it, so a reader sees the latest
 * assigned value rather than a fixed constant.
 */
package app.ads.config

object AdConstants {
    /**
     * A class name stored as text is not checked by the compiler, so a renamed or missing class
     * shows up only where the string is resolved at run time.
     */
    @JvmField var adMobAdapterClassName: String = "com.google.ads.mediation.admob.AdMobAdapter"
    @JvmField var zzJFieldName: String = "zzJ"
    @JvmField var hbsHrv: String = "hbs-hrv"
    @JvmField var noSupportedSignaturesMessage: String = "No supported signatures found"
    @JvmField var mobileAds: String = "com.google.android.gms.ads.MobileAds"
    @JvmField var s: String = "s"
    /**
     * Kept verbatim, including the braces and spaces inside the type name, so any edit changes the
     * exact text produced or matched.
     */
    @JvmField var nodeCastMessage: String = "null cannot be cast to non-null type kotlinx.coroutines.internal.LockFreeLinkedListNode{ kotlinx.coroutines.internal.LockFreeLinkedListKt.Node }"
    @JvmField var inspectorCannotBeOpened: String = "Ad inspector cannot be opened because the device is not in test mode. See https://developers.google.com/admob/android/test-ads#enable_test_devices for more information."
    @JvmField var dxfExportPrefix: String = "dxfexport_"
    @JvmField var remoteCallFailedMessage: String = "#007 Could not call remote method."
    /**
     * These are digits stored as strings, so comparing this field with the number 1 or the text
     * "01" fails, and only the exact one-character text matches.
     */
    @JvmField var oneString: String = "1"
    @JvmField var keyguardService: String = "keyguard"
    @JvmField var isFluidHeightKey: String = "is_fluid_height"
    @JvmField var dashedStyle: String = "DASHED"
    @JvmField var linesKey: String = "lines"

    @JvmField var topicsAdPersonalizationKey: String = "is_topics_ad_personalization_allowed"
    @JvmField var gradientRadiusMissingMessage: String =
            "<gradient> tag requires 'gradientRadius' attribute with radial type"
    @JvmField var layoutTag: String = "layout"
    @JvmField var valueKey: String = "value"
    @JvmField var floatType: String = "FLOAT"
    @JvmField var zeroString: String = "0"
    @JvmField var defaultConstructorMessage: String =
            " must have default constructor in order to be automatically recreated"
    /**
     * Starts with a space so it can be appended to a name directly: "Foo" plus this field gives
     * "Foo not defined".
     */
    @JvmField var notDefinedSuffix: String = " not defined"
    /**
     * Includes a trailing newline, so its length is 3, not 2.
     */
    @JvmField var elevenNewlineString: String = "11\n"
    @JvmField var getGmpAppIdName: String = "getGmpAppId"
    @JvmField var adaptiveIconLoadErrorPrefix: String = "Cannot load adaptive icon from uri: "
    @JvmField var bytesUnit: String = "Bytes"
    /**
     * The key carries a colon-separated prefix, and the whole text, colon included, is the key.
     */
    @JvmField var cuiMonitoringErrorFlag: String = "gads:cui_monitoring_exception_enabled"
    @JvmField var aclkUrlPath: String = "/aclk"
    @JvmField var appLocalesStorageHelperName: String = "AppLocalesStorageHelper"
    @JvmField var appOpenAdType: String = "APP_OPEN_AD"
    @JvmField var code102: String = "102"
    @JvmField var preloadCallbackV2: String = "com.google.android.gms.ads.internal.client.IAdPreloadCallbackV2"
    @JvmField var buyPrefix: String = "buy:"
    /**
     * Ends with a space, so the detail appended after it reads as a separate word.
     */
    @JvmField var consentFailedPrefix: String = "Consent failed "
    @JvmField var lmdOverlayService: String = "com.google.android.play.core.lmd.protocol.ILmdOverlayService"
    @JvmField var aacMimeType: String = "audio/mp4a-latm"
    @JvmField var hasConsentForCookies: String = "gad_has_consent_for_cookies"
    @JvmField var keyName: String = "key"
    @JvmField var hmacKeyTypeUrl: String = "type.googleapis.com/google.crypto.tink.HmacKey"
    @JvmField var zzMFieldName: String = "zzM"
    @JvmField var underscoreSeparator: String = "_"
    @JvmField var idType: String = "idtype"
    @JvmField var mainImmediate: String = "Dispatchers.Main.immediate"
    @JvmField var titleTextResIdKey: String = "TITLE_TEXT_RES_ID_KEY"
    @JvmField var appCompatRecreation: String = "AppCompat recreation"
}
