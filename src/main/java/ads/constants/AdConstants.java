/*
 * Holds shared string literals: map keys, action names, log messages, flag names, Android
 * interface descriptors and regex patterns. The fields are public static and not final, so any
 * code can reassign them at runtime, and every reader sees the change. Values are compared or
 * looked up by exact text, so changing a literal breaks whichever caller matches on it.
 */
package ads.constants;

public class AdConstants {
    public static String VERSION_TAG = "vs";
    public static String ERROR_INVALID_KEY_DATA = "invalid key: keyData must be an object";
    public static String ACTION_CUSTOM_RENDER_ACK = "CUSTOM_RENDER_ACK";
    public static String ENCODED_PAYLOAD = "HkezqgQcPni/TE/NwjgYPC5H6Q2JRdEp275wOg==";
    public static String ACTION_INITIALIZE = "initialize";
    public static String STORED_INFOS_MAP_KEY = "stored_infos_map";
    public static String DEVICE_MODEL_SM_A510 = "SM-A510";
    public static String MIME_TYPE_VOBSUB = "application/vobsub";
    public static String NANOSECONDS_SUFFIX = " nanoseconds ";
    public static String ACTION_DISMISS = "dismiss";
    /**
     * Binder interface descriptor; it must match the remote side exactly, or the interface lookup
     * fails.
     */
    public static String AD_MANAGER_INTERFACE = "com.google.android.gms.ads.internal.client.IAdManager";
    public static String ANY_CHARS_REGEX = ".*";
    public static String TAG_FETCH = "tfetch";
    public static String STYLE_KEY = "style";
    public static String ATTRIBUTION_REGISTER_SOURCE_URL = "AttributionReporting.registerSourceAndPingClickUrl";
    public static String AMOUNT_KEY = "amount";
    public static String EMPTY_STRING = "";
    public static String TEST_KEYS_TAG = "test-keys";
    public static String FONT_WEIGHT_KEY = "fontWeight";
    public static String FLAG_OFFLINE_SIGNALING_ENABLED = "gads:offline_signaling:enabled";
    public static String LOG_UNABLE_TO_LOG = "Unable to log.";
    public static String KEY_E = "e";
    public static String NATIVE_AD_IMAGE_INTERFACE = "com.google.android.gms.ads.internal.formats.client.INativeAdImage";
    public static String LOG_DISPOSED_H5_AD = "Disposed H5 ad #";
    public static String KEY_SCS = "scs";
    public static String LITE_SDK_RETRIEVER_VERSION_FLAG = "gads:lite_sdk_retriever:version_number:enable";
    public static String AD_NO_ACTIVITY = "ad_no_activity";
    public static String VIEW_PARENT_PREFIX = "ViewParent ";
    public static String LOG_CLOSE_UNASSOCIATED_WEBVIEW = "Tried to close an AdWebView not associated with an overlay.";
    /**
     * Accepts a width and a height joined by x or X, with optional spaces around the separator.
     * For example, "320x50" captures "320" and "50", and "FULL_WIDTH X AUTO_HEIGHT" captures the
     * two keywords.
     */
    public static String SIZE_SPEC_REGEX = "^(\\d+|FULL_WIDTH)\\s*[xX]\\s*(\\d+|AUTO_HEIGHT)$";
    /**
     * Unlike ANY_CHARS_REGEX, this matches exactly one character rather than any run of them.
     */
    public static String ANY_CHAR_REGEX = ".";
    public static String CLOSE_BRACE = "}";
    public static String DEBUG_TAG_ELECTRONIC = "guymin.recessedDoubleElectronic0";
}
