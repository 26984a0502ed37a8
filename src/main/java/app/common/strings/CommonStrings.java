/*
 * Holds public static String fields that other code reads by name: keys, labels, message fragments
 * and a regular expression. There are no methods. Each field is non-final, so a reassignment
 * anywhere changes what all later readers get.
 */
package app.common.strings;

public class CommonStrings {
  /**
   * Begins with a newline and a space, so appending it to existing text starts a new line.
   */
  public static String viewableTextPrefix = "\n viewableText";
  public static String currentMonthKey = "CURRENT_MONTH_KEY";
  public static String persistableBannerAdUnitIdsKey = "persistable_banner_ad_unit_ids";
  public static String bottomKey = "bottom";
  public static String getTopicsHandlerName = "GetTopicsApiWithRecordObservationActionHandler";
  public static String fingerprintKey = "fingerprint";
  public static String audioCodecError = "Audio codec error";
  public static String adEventIdMacroKey = "gads:sai:ad_event_id_macro_name";
  /**
   * Same text as UiStrings.remoteCallError. Equal literals are interned, so the two compare ==
   * while neither is reassigned, but changing one field leaves the other as it was.
   */
  public static String remoteCallErrorAlt = "#007 Could not call remote method.";
  public static String widthKey = "width";
  /**
   * Opens '[' without closing it, so the closing bracket must be appended after the delay value.
   */
  public static String remainingDelaySuffix = ", remaining delay=[";
  public static String validAdSizesKey = "valid_ad_sizes";
  public static String truncateMode = "TRUNCATE";
  public static String clickSignalsError = "Error occurred while grabbing click signals.";
  public static String activityOptionsBundleKey = "androidx.activity.result.contract.extra.ACTIVITY_OPTIONS_BUNDLE";
  /**
   * The message names the in-memory builder as the alternative to an empty name.
   */
  public static String emptyDatabaseNameError = "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder";
  public static String scrollMode = "SCROLL";
  public static String idKey = "id";
  public static String tooManyRedirectsError = "Too many redirects";
  public static String bitRatesBpsKey = "bitRatesBps";
  public static String viewSignalsJsMethod = "TaggingLibraryJsInterface.getViewSignals";
  public static String chromeDevPackage = "com.chrome.dev";
  public static String amLabel = "am";
  public static String rewardedInterstitialLoadName = "RewardedInterstitialAd.load";
  /**
   * In Java source the doubled backslash yields the regex \s+. Splitting "a  b" on it gives ["a",
   * "b"] because the whole run of spaces counts as one separator.
   */
  public static String whitespacePattern = "\\s+";
  public static String placeKey = "place";
  public static String forceStopReceiverName = "ForceStopRunnable$Rcvr";
  /**
   * Starts with a space so a name can be prefixed directly.
   */
  public static String playStoreSignatureError = " requires Google Play Store, but its signature doesn't match that of Google Play services.";
  /**
   * Closes a single-quoted value and then a brace, so "{name='x" + this gives "{name='x'}".
   */
  public static String closeBraceQuote = "'}";
  public static String jsonLabel = "json";
  public static String dimIgnoreStructureKey = "dimIgnoreStructure";
  public static String initializerKey = "initializer";
  public static String dotfrKey = "dotfr";
  public static String noCertificatesError = "No certificates listed";
  public static String taskExecutorKey = "taskExecutor";
  /**
   * Ends with ": " so the unsupported depth can be appended directly.
   */
  public static String littleEndianPcmError = "Unsupported little endian PCM bit depth: ";
  /**
   * Uses the same dotted two-part form as concretePadKey and ConfigStrings.woodBeamKey.
   */
  public static String luxReadingKey = "sampleuser.luxReading";
  public static String concretePadKey = "helitech.concretePad";
  public static String zzoKey = "zzo";
  public static String timeKey = "time";
  public static String reggaeLabel = "Reggae";
  public static String appOpenAdType = "APP_OPEN_AD";
  public static String modelKey = "model";
  public static String reconnectionTimedOutKey = "RECONNECTION_TIMED_OUT";
}
