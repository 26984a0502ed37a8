/*
 * Collects unrelated string literals as public static fields shared across the program. They
 * include map and bundle keys, log tags, error messages, format patterns, experiment flag names,
 * an SQL statement, a MIME type and a key type URL.
 */
package app.support.text;

public class StringConstants {

	/**
	 * A4 page size in PostScript points, width by height.
	 */
	public static String a4PageSize = "595x842";
	public static String adFormatKey = "ad_format";
	public static String androidPackagePrefix = "android.";
	public static String backStackRestoreMessage = "restoreAllState: back stack #";
	/**
	 * Expects three integer arguments in order: the buffer limit, the index and the limit.
	 */
	public static String bufferLimitFormat = "buffer limit=%d, index=%d, limit=%d";
	public static String closingBraceColon = ")}:";
	public static String contextKey = "context";
	public static String cmrText = "cmr";
	public static String csiPingFlagExperiment = "gads:csi_ping_for_invalid_dynamite_flags_access:enabled";
	public static String deliveryErrorMessage = "Unexpected error delivering message on external thread.";
	public static String dxText = "dx";
	public static String emptyString = "";
	public static String encodedPayload = "AWaIgTorHkuYYW6y9h4oEVF12izmZQ==";
	public static String errorDescriptionKey = "error_description";
	/**
	 * Java escaping makes this two characters, a backslash followed by a single quote.
	 */
	public static String escapedQuote = "\\'";
	public static String failureLoggingPayloadKey = "FAILURE_LOGGING_PAYLOAD";
	public static String fontSizeWarning = "Multiple values in fontSize attribute. Picking the second value for vertical font size and ignoring the first.";
	public static String fragmentManagerTag = "FragmentManager";
	public static String fragmentPrefix = "Fragment ";
	public static String gridTypeKey = "gridType";
	/**
	 * Tink type URL: the type.googleapis.com prefix followed by the key's fully qualified proto
	 * name.
	 */
	public static String aesCtrHmacAeadKeyTypeUrl = "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey";
	public static String holderSeparator = " holder ";
	public static String id3ReaderTag = "Id3Reader";
	public static String letterC = "c";
	public static String manualTrackingUrlsKey = "manual_tracking_urls";
	/**
	 * Points the reader at CodedInputStream's size limit and counter-reset methods.
	 */
	public static String messageSizeLimitMessage = "Protocol message was too large.  May be malicious.  Use CodedInputStream.setSizeLimit() to increase the size limit. If reading multiple messages, consider resetting the counter between each message using CodedInputStream.resetSizeCounter().";
	public static String millisSuffix = "ms";
	public static String musicalGenre = "Musical";
	/**
	 * IF EXISTS lets the statement run without error when the table is absent.
	 */
	public static String dropSystemIdInfoTableSql = "DROP TABLE IF EXISTS `SystemIdInfo`";
	public static String nisText = "nis";
	public static String nullClientBuilderError = "Cannot construct an Api with a null ClientBuilder";
	public static String omidNativeDisplayExperiment = "omid native display exp";
	public static String operationKey = "operation";
	public static String outOfContextTesterClass = "com.google.android.gms.ads.internal.client.IOutOfContextTester";
	/**
	 * Prefix only, so the caller appends the token value and the closing brace.
	 */
	public static String overlayDismissRequestPrefix = "OverlayDisplayDismissRequest{sessionToken=";
	public static String pingUrlTraceName = "HttpUrlPinger.pingUrl";
	public static String postRockGenre = "Post-Rock";
	public static String prevIdKey = "prevId";
	public static String queryInfoTypeKey = "query_info_type";
	public static String recessedQuadElectronicId = "exampledev.recessedQuadElectronic2";
	public static String slOutId = "exampledev.slOut0";
	/**
	 * Opens an SVG group element, so the caller must append the font name, a closing quote and the
	 * rest of the tag.
	 */
	public static String svgGroupFontOpen = "<g font-family=\"";
	/**
	 * Ends with a newline, so text appended after it starts on a new line.
	 */
	public static String twentyOneNewline = "21\n";
	public static String twoText = "2";
	/**
	 * MIME type for TTML timed-text subtitles.
	 */
	public static String ttmlMimeType = "application/ttml+xml";
	public static String xaesNonceTypeName = "XAES_256_GCM_192_BIT_NONCE";
	public static String zzmText = "zzm";

}
