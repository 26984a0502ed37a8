/*
 * Holds a flat table of public static String fields that other code reads by name: map and
 * preference keys, log and exception message fragments, class and method names, a regular
 * expression and a pipe-separated layout specification. There are no methods, and every field is
 * set from a literal when the class initializes. None of the fields is final, so any code can
 * reassign one and every later reader sees the new value.
 */
package androidx.activity.result.constants;

public class ConfigStrings {
  public static String configPrefix = "conf";
  /**
   * Has no trailing space, unlike keyValueSeparator, so joining "a" and "b" gives "a:b" rather
   * than "a: b".
   */
  public static String colonSeparator = ":";
  public static String logTag = "TAG";
  public static String livingSpeakerKey = "living.speaker";
  /**
   * Ends with a colon and a space so the unparsed value can be appended directly, giving "Unable
   * to parse OutputPrefixType: X".
   */
  public static String outputPrefixParseError = "Unable to parse OutputPrefixType: ";
  public static String setMediaContentError = "Unable to call setMediaContent on delegate";
  public static String woodBeamKey = "helitech.woodBeam";
  public static String expectedBlockSizeMessage = "Expected block size: ";
  /**
   * Starts with ": " and ends with a space, so "op" + this + an error value reads "op: glError
   * value".
   */
  public static String glErrorSuffix = ": glError ";
  /**
   * The leading space lets a class name be prefixed directly, as in "Foo cannot be instantiated.".
   */
  public static String notInstantiableSuffix = " cannot be instantiated.";
  public static String enterAnimPrefix = "mEnterAnim=#";
  public static String osBuildKey = "osBuild";
  /**
   * A fully qualified name in the form Class.forName accepts; such a lookup throws
   * ClassNotFoundException when the class is absent at runtime.
   */
  public static String guavaStringsClassName = "com.google.common.base.Strings";
  public static String okString = "ok";
  public static String anchorDescendantError = "Anchor must not be a descendant of the anchored view";
  public static String syncMode = "SYNC";
  public static String errorCode5643 = "E5643";
  public static String adWorkerPrefix = "AdWorker(";
  public static String suggestIconName = "suggest_icon_2";
  public static String topKey = "top";
  public static String failedSuffix = " failed";
  public static String keyValueSeparator = ": ";
  public static String encodedBlob = "Y0trGqGVEUAa7A3LYgSQFKe4N9h1BuTC7OKFYCHfLSg=";
  /**
   * One capture group takes everything after "COL:". Because '.' also matches '|', applying find()
   * to a whole pipe-separated spec would capture up to the end of the spec, so tokens must be
   * split out first.
   */
  public static String colorSpecPattern = "COL:(.+)";
  public static String sint32ListType = "SINT32_LIST";
  /**
   * Has a leading space and a closing period, so it completes a sentence begun by the caller.
   */
  public static String addingTransitionSuffix = " to ADDING.";
  public static String malformedAvcCodecMessage = "Ignoring malformed AVC codec string: ";
  public static String childIndexSuffix = ", child index:";
  public static String readMode = "r";
  public static String keyName = "key";
  public static String logSourceKey = "log_source";
  public static String setInspectorGestureMethod = "setInspectorGesture";
  public static String workIdPrefix = "Work [ id=";
  public static String backendPrefix = "backend:";
  public static String cmpPresentKey = "IABConsent_CMPPresent";
  public static String taskIdKey = "taskId";
  public static String adActivityThemeError = "Fail to fetch AdActivity theme";
  public static String spaLabel = "Spa";
  public static String lastSettingsUpdateKey = "app_settings_last_update_ms";
  /**
   * Tokens are separated by '|'. Entries starting with '#' are either key=value with
   * comma-separated numbers (size 80,80) or bare flags such as #hatch. The later tokens are names
   * with colon- and comma-separated arguments.
   */
  public static String layoutSpec = "#ratio=1|#size=80,80|#min=10,10|#max=1000,1000|#hatch|#top=250|#bottom=240|V1:0.5,0.5|V2:0.5,1|CI2:1:2:f0|CI2:1:2";
  public static String akTwiName = "ak-twi";
  public static String zzeKey = "zze";
  public static String sha224Algorithm = "SHA224";
  public static String gmsRemoteExceptionPrefix = "GMS remote exception ";
  public static String emptyString = "";
  public static String nativeLabel = "native";
}
