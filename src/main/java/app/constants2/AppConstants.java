/*
 * A flat pool of public static String constants for unrelated uses: message fragments, preference
 * and metadata keys, flag names, type tags, MIME and scheme names, and class names. None is final,
 * so any code can reassign one and every later reader in the process sees the new value.
 */
package app.constants2;

public class AppConstants {
	public static String emptyString = "";
	public static String preferenceKey = "Preference";
	public static String cancelledBroadcastAction = "send_cancelled_broadcast_if_finished";
	/**
	 * Opens with a period and two spaces, so it is appended to a preceding message. It gives the
	 * manifest meta-data declaration that must sit inside the application element.
	 */
	public static String gmsVersionHint = ".  You must have the following declaration within the <application> element:     <meta-data android:name=\"com.google.android.gms.version\" android:value=\"@integer/google_play_services_version\" />";
	/**
	 * Starts with a comma and ends with "=", so a millisecond count is appended after it.
	 */
	public static String querySignalsTimeoutSuffix = ", enableQuerySignalsTimeout=false, querySignalsTimeoutMs=";
	public static String userAgentMetadataKey = "USER_AGENT_METADATA";
	public static String productIdKey = "productId";
	public static String loadAdMainThreadMessage = "loadAd must be called on the main UI thread.";
	/**
	 * Ends in ": " so the failure detail can follow it directly.
	 */
	public static String serviceConnectErrorPrefix = "unable to connect to service: ";
	public static String ellipseVoidType = "ELLIPSE_VOID";
	/**
	 * Keys in this colon-separated form recur at 55 and 73, and each is kept as one unsplit
	 * string.
	 */
	public static String idlessOfflineAdsFlag = "gads:idless:idless_disables_offline_ads_signalling";
	public static String sfixed64Type = "SFIXED64";
	public static String addOperation = "add";
	public static String guidelineType = "Guideline";
	public static String failedStatusKey = "failed_status";
	public static String dynamiteConnectError = "Failed to connect to dynamite module ContentResolver.";
	public static String batteryType = "battery";
	public static String deleteShaderOp = "deleteShader";
	public static String lineType = "line";
	public static String frmaAtomError = "frma atom is mandatory";
	public static String dialogClickEvent = "dialog_click";
	public static String httpsScheme = "https";
	public static String topicsObservationMethod = "invokeGetTopicsApiWithRecordObservation";
	public static String defRoomColorKey = "defRoomColor";
	public static String protoType = "proto";
	/**
	 * Fully qualified class names held as plain text, so they stay strings unless code resolves
	 * them by name.
	 */
	public static String appLocalesServiceName = "androidx.appcompat.app.AppLocalesMetadataHolderService";
	public static String dynamiteLoaderClassName = "com.google.android.gms.chimera.container.DynamiteLoaderImpl";
	public static String jsonType = "json";
	public static String characteristicWriteError = "Could not write data to characteristic...";
	public static String parenthesesError = "Mismatched parentheses detected. Please check the expression";
	public static String surfaceDoubleMagnetic = "sampleuser.surfaceDoubleMagnetic0";
	public static String yellowColor = "yellow";
	/**
	 * The offending type URL is appended after the trailing ": ".
	 */
	public static String aesEaxTypeUrlError = "Wrong type URL in call to AesEaxProtoSerialization.parseParameters: ";
	public static String labelValue = "j2xlteins";
	public static String emptyText = "";
	public static String transparentType = "transp";
	public static String httpRedirectMaxKey = "gad:http_redirect_max_count:times";
	public static String backgroundColorKey = "BackgroundColor";
	/**
	 * This is the four-character text "null", not a null reference.
	 */
	public static String nullLiteral = "null";
	public static String topicsPersonalizationKey = "is_topics_ad_personalization_allowed";
	public static String g711AlawMime = "audio/g711-alaw";
	public static String nonNullProvidesError = "Cannot return null from a non-@Nullable @Provides method";
	public static String cachedSrcKey = "cachedSrc";
	public static String doorDimAllType = "doorDimAll";
	public static String tcStringKey = "IABTCF_TCString";
	/**
	 * The leading space lets it follow a name directly, as in "task is cancelling".
	 */
	public static String cancellingSuffix = " is cancelling";
	public static String invalidButtonError = "Button ID is not valid: ";
	/**
	 * A pipe-separated spec: splitting on "|" yields eleven segments. The first seven are
	 * "#key=value" pairs such as "#ratio=1.2" and "#size=20", and the last four are tokens like
	 * "CLOSE" and colon-joined lists.
	 */
	public static String ratioSettingsSpec = "#ratio=1.2|#size=20|#min=10|#max=50|#sizeKey=sampleuser.nd|#top=250|#bottom=240|Rtl:tr:br:bl:f0|Rtl:tr:br:bl|CLOSE|T0:ND:0.7:0.5:0.5";
	public static String tubDynamicType = "TUB_DYNAMIC";
	public static String nullCallbackError = "Callback may not be null";
	public static String danceType = "Dance";
	public static String semicolon = ";";
	/**
	 * Opens with a comma and ends with ": ", so it joins an earlier message and is followed by the
	 * ID.
	 */
	public static String adUnitIdSuffix = ", Ad Unit Id: ";
	public static String validatorNullError = "validator cannot be null";
	public static String contentAgeWeightKey = "gads:content_age_weight";
	public static String purpleColor = "purple";
}
