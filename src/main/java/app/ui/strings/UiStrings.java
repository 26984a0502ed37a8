/*
 * Holds public static String fields read by name elsewhere: tags, keys, message fragments, a
 * format string and two pipe-separated layout specifications. There are no methods. All fields are
 * non-final, and several hold text equal to another field here or in the sibling string classes.
 */
package app.ui.strings;

public class UiStrings {
  /**
   * Same text as fragmentManagerLabel. The two fields are independent, so reassigning one does not
   * change the other.
   */
  public static String fragmentManagerTag = "FragmentManager";
  public static String mp3DecoderName = "OMX.brcm.audio.mp3.decoder";
  public static String unknownPrefixTypeMessage = "unknown output prefix type";
  public static String attachShaderName = "attachShader";
  public static String retryLabel = "Retry";
  public static String responseInfoClassName = "com.google.android.gms.ads.internal.client.IResponseInfo";
  /**
   * Starts with ", " so it can follow an earlier value, as in "from: 1, toIndex: 3".
   */
  public static String toIndexSuffix = ", toIndex: ";
  public static String projectLoadError = "Error loading project: ";
  public static String webViewUnavailableMessage = "web view can not be obtained";
  public static String consentCollectSignal = "CONSENT_SIGNAL_COLLECT_CONSENT";
  public static String zzdKey = "zzd";
  public static String fragmentManagerLabel = "FragmentManager";
  public static String imagesKey = "images";
  public static String progressUnsupportedMessage = "Progress display unsupported";
  public static String zzsKey = "zzs";
  public static String omidCreativeTypeError = "Omid html session error; Unable to parse creative type: ";
  public static String phoneLabel = "phone";
  public static String enableRenderingKey = "enable_rendering";
  public static String debugDeviceLinkingUrlKey = "gads:drx_debug:debug_device_linking_url";
  public static String proxyPackageVersionKey = "proxyPackageVersion";
  public static String deadThreadSendError = "Trying to send message on a dead thread.";
  public static String arrayLabel = "array";
  public static String windowLabel = "window";
  public static String stateCommandKey = "STATE_CMD";
  /**
   * Integer.parseInt on this gives 0, and on oneString gives 1.
   */
  public static String zeroString = "0";
  /**
   * Begins with ", " and ends with '=', so the column list follows with no space.
   */
  public static String referenceColumnNamesSuffix = ", referenceColumnNames=";
  /**
   * Tokens are separated by '|'. #min is 60,30 and #max is 120,30, and #widths lists 60,120, the
   * first numbers of min and max. #sizeKey takes a dotted value of the same form as
   * CommonStrings.luxReadingKey. The V1/V2/SL1 triple repeats with different arguments.
   */
  public static String sizedLayoutSpec = "#size=60,30|#min=60,30|#max=120,30|#widths=60,120|#top=250|#bottom=240|#sizeKey=sampleuser.surfaceTripleMagnetic0|SLtl:bl,solid,3|SLtr:br,solid,3|V1:0,0.25|V2:1,0.25|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3";
  public static String missingSegmentMessage = "Does not contain segment";
  public static String emptyText = "";
  public static String themeResIdKey = "THEME_RES_ID_KEY";
  public static String cornerBasinBatteryName = "cornerBasinBattery";
  public static String shortClassName = "java.lang.Short";
  public static String showerRectName = "showerRect";
  public static String rBaseKey = "rBase";
  public static String oneString = "1";
  public static String redPatternImageName = "red-pattern.png";
  /**
   * Same text as ConfigStrings.zzeKey; the two fields are independent.
   */
  public static String zzeAltKey = "zze";
  public static String jsLoadedLatencyMessage = "onGmsg /jsLoaded. JsLoaded latency is ";
  public static String scheduleLabel = "Schedule";
  public static String cPrefix = "c:";
  /**
   * Identical to CommonStrings.remoteCallErrorAlt.
   */
  public static String remoteCallError = "#007 Could not call remote method.";
  public static String exportingMessage = "Exporting...";
  public static String headersKey = "headers";
  public static String nanInputMessage = "input is infinite or NaN";
  /**
   * Contains the token "COL:de2830", from which ConfigStrings.colorSpecPattern would capture
   * "de2830" once the spec is split on '|'. #size takes a single value here rather than a pair,
   * and the "M1 … CLOSE" group appears twice.
   */
  public static String alternateLayoutSpec = "#ratio=1.5|#size=22.86|#min=5|#max=500|#top=250|#bottom=249|CP:0:7|COL:de2830|V1:0,0.5,0,1|V2:0,0.5,0,0|V3:0,1,0,0.5|V4:0,0,0,0.5|M1:f1|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|STR:m:1|M1:0|Abr:3|Atr:2|Atl:4|Abl:1|CLOSE|T0:CB:0.5:0.5:0.5:000000";
  /**
   * String.format with this returns the argument's string form, for example "null" for a null
   * argument.
   */
  public static String stringFormat = "%s";
  public static String titleTextResIdKey = "TITLE_TEXT_RES_ID_KEY";
  public static String underscore = "_";
  public static String ciphertextTooShortMessage = "ciphertext too short";
}
