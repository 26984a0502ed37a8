/*
 * Central table of public static String fields holding message texts, map keys, tags, class and
 * method names and colour names for use elsewhere. None of the fields is final, so any code can
 * reassign one at runtime and every later reader then sees the new value.
 */
package app.constants3;

public class StringConstants {
    /**
     * Pipe-separated tokens: the leading ones start with '#' and carry name=value pairs, and most
     * of the rest carry colon-separated arguments. A reader therefore has to split on '|' first
     * and then on '=' or ':'.
     */
    public static String shapeDefinition = "#size=60,60|#min=60,60|#max=120,60|#widths=60,120|#top=250|#bottom=240|#extend=20,0,1,14,0,0.5|#sizeKey=guymin.recessedTripleElectronic0|Rbl:br:tr:tl:f0|Rbl:br:tr:tl|CLOSE|V1:0,0.25|V2:1,0.25|SL1:2,solid,3|V1:0,0.5|V2:1,0.5|SL1:2,solid,3|V1:0,0.75|V2:1,0.75|SL1:2,solid,3|V1:5,0,1,-14,0,0.5|V2:20,0,1,14,0,0.5|SL1:2,solid,3|V1:20,0,1,-14,0,0.5|V2:5,0,1,14,0,0.5|SL1:2,solid,3";
    public static String podcastCategory = "Podcast";
    public static String passResult = "pass";
    public static String nativeAssetsLoadingEndEvent = "native-assets-loading-basic-end";
    public static String surfaceDestroyedMessage = "AdMediaPlayerView surface destroyed";
    public static String nullAdRequestMessage = "AdRequest cannot be null.";
    /**
     * Ends with a space so that an ID appended to it reads as a separate word.
     */
    public static String invalidEventIdPrefix = "Invalid event ID: ";
    public static String serverResponseParseError = "unable to parse ServerResponse";
    public static String nullWindowsActivityMessage = "Activity with null windows is passed in.";
    public static String onBackPressedCallbackName = "onBackPressedCallback";
    public static String uint32ListPackedType = "UINT32_LIST_PACKED";
    public static String sgpcRnTag = "sgpc_rn";
    public static String describesMusicTag = "describes-music";
    /**
     * Begins with a space and ends with ']', so it fits as the tail of an already opened bracketed
     * text.
     */
    public static String thrownFromGetSuffix = " thrown from get()]";
    /**
     * Starts with a comma and ends with '=', so it can sit between fields of a composed
     * description with the value following.
     */
    public static String transportNameLabel = ", transportName=";
    public static String maroonColor = "maroon";
    public static String racksLabel = "racks";
    public static String textDirectionHeuristicMethodName = "getTextDirectionHeuristic";
    public static String adViewSignalKey = "ad_view_signal";
    public static String objKey = "obj";
    public static String livingChairLabel = "living.chair";
    public static String bannerType = "BANNER";
    public static String postResponseTag = "post-response";
    public static String resultOkCode = "RESULT_OK";
    public static String mainThreadRequiredMessage = "#008 Must be called on the main UI thread.";
    public static String readOnlyCollectionMessage = "Operation is not supported for read-only collection";
    public static String charSequenceClassName = "java.lang.CharSequence";
    public static String emptyString = "";
    public static String thisReceiverName = "<this>";
    public static String cornsilkColor = "cornsilk";
    public static String rsaSsaPssPublicKeyType = "type.googleapis.com/google.crypto.tink.RsaSsaPssPublicKey";
    public static String tokenUnderIdlessFlag = "gads:disable_token_under_idless:enabled";
    public static String indexKey = "index";
    public static String profileStoreCompanionName = "androidx.webkit.ProfileStore$-CC";
    public static String dataExceptionMessage = "Exception getting data.";
    public static String customClickGestureKey = "is_custom_click_gesture";
}
