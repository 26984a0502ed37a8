package app.strings;

/**
 * Fields are public static but not final, so any class can reassign them at runtime. They are not
 * compile-time constants, and every read sees the current value.
 */
public class StringConstants {

    // 1. "fixed"
    public static String fixedKey = "fixed";

    // 2. "connectivity"
    public static String connectivityKey = "connectivity";

    // 3. "is_allowed_for_lock_screen"
    public static String lockScreenAllowedKey = "is_allowed_for_lock_screen";

    // 4. "slopeTop"
    public static String slopeTopKey = "slopeTop";

    // 5. "Transient bottom bar must have non-null content"
    public static String transientBarNullContentMessage =
        "Transient bottom bar must have non-null content";

    // 6. "Error setting app open orientation; no targeting orientation available."
    public static String orientationErrorMessage =
        "Error setting app open orientation; no targeting orientation available.";

    // 7. "action"
    public static String actionKey = "action";

    // 8. "test"
    public static String testKey = "test";

    // 9. "Unable to determine award type and amount."
    public static String awardErrorMessage =
        "Unable to determine award type and amount.";

    // 10. "Fail to determine debug setting."
    public static String debugSettingErrorMessage =
        "Fail to determine debug setting.";

    // 11. "L120"
    public static String l120Value = "L120";

    // 12. "Wrong type URL in call to ChaCha20Poly1305ProtoSerialization.parseKey"
    public static String wrongUrlTypeMessage =
        "Wrong type URL in call to ChaCha20Poly1305ProtoSerialization.parseKey";

    // 13. "{contentIsMalformed="
    public static String contentMalformedPrefix =
        "{contentIsMalformed=";

    // 14. "76"
    public static String seventySixValue = "76";

    // 15. "NONE"
    public static String noneValue = "NONE";

    // 16. "Failed to update the ad types for rendering. "
    public static String adTypesUpdateErrorMessage =
        "Failed to update the ad types for rendering. ";

    // 17. "initCallback cannot be null"
    public static String initCallbackNullMessage =
        "initCallback cannot be null";

    // 18. "Unexpected response code %d for %s"
    public static String unexpectedResponseMessage =
        "Unexpected response code %d for %s";

    // 19. "click_reporting"
    public static String clickReportingKey =
        "click_reporting";

    // 20. "ToolbarWidgetWrapper"
    public static String toolbarWidgetWrapperName =
        "ToolbarWidgetWrapper";

    // 21. "aeratedconcrete-gann"
    public static String aeratedConcreteKey =
        "aeratedconcrete-gann";

    // 22. "t"
    public static String tValue =
        "t";

    // 23. "FIXED64_LIST_PACKED"
    public static String fixed64ListPackedName =
        "FIXED64_LIST_PACKED";

    // 24. "separator"
    public static String separatorKey =
        "separator";

    // 25. "Illegal base64: "
    public static String illegalBase64Message =
        "Illegal base64: ";

    // 26. "<this>"
    public static String thisPlaceholder =
        "<this>";

    // 27. "ROOM"
    public static String roomValue =
        "ROOM";

    // 28. "cy"
    public static String cyValue =
        "cy";

    // 29. "lightgoldenrodyellow"
    public static String lightGoldenrodYellowName =
        "lightgoldenrodyellow";

    // 30. "gads:video:force_watermark"
    public static String forceWatermarkKey =
        "gads:video:force_watermark";

    // 31. "Service can't call client"
    public static String clientCallFailureMessage =
        "Service can't call client";

    // 32. ":"
    public static String colonSeparator =
        ":";

    // 33. "tagForChildDirectedTreatment"
    public static String tagForChildDirectedKey =
        "tagForChildDirectedTreatment";

    // 34. "allow_pub_rendered_attribution"
    public static String allowPubRenderedAttributionKey =
        "allow_pub_rendered_attribution";

    // 35. "androidx.core.view.extra.INPUT_CONTENT_INFO"
    public static String inputContentInfoExtra =
        "androidx.core.view.extra.INPUT_CONTENT_INFO";

    // 36. "Ad should be associated with an ad view before calling recordCustomClickGesture()"
    public static String customClickGestureMessage =
        "Ad should be associated with an ad view before calling recordCustomClickGesture()";

    // 37. "Ads"
    public static String adsLabel =
        "Ads";

    // 38. "FragmentManager"
    public static String fragmentManagerName =
        "FragmentManager";

    // 39. "electrical_pl.alarmpanel"
    public static String alarmPanelName =
        "electrical_pl.alarmpanel";

    // 40. "gads:nonagon:rewarded:load_multiple_ads"
    public static String loadMultipleAdsKey =
        "gads:nonagon:rewarded:load_multiple_ads";

    // 41. "receivers$volatile"
    public static String receiversVolatileName =
        "receivers$volatile";

    // 42. "zza"
    public static String zzaValue =
        "zza";

    // 43. "LoadCallback cannot be null."
    public static String loadCallbackNullMessage =
        "LoadCallback cannot be null.";

    // 44. "CGiNgzo2GE+cbGOp/hY4HVx12y0="
    public static String opaqueToken =
        "CGiNgzo2GE+cbGOp/hY4HVx12y0=";

    // 45. "PRESS_CTRL"
    public static String pressCtrlKey =
        "PRESS_CTRL";
    /** MeasurementPoint: field spec of method "gann" of material "aeratedconcrete". */
    public static String fieldSpecKey = "aeratedconcrete-gann";
    /** SymbolLibrary: key of the alarm-panel drawing; the electrical_pl catalog item without another drawing. */
    public static String symbolKey = "electrical_pl.alarmpanel";
}
