/*
 * Holds unrelated string values shared as static fields: intent actions, preference and flag keys,
 * class names, message prefixes, a SQL query and a delimited configuration string. Every field is
 * public, static and not final, so any code can reassign one at runtime and every later reader
 * sees the new value. Because none is final, none is a compile-time constant, and each use reads
 * the field when it runs instead of having a value fixed in when the reading code is built.
 */
package app.constants5;

public class Constants {

    public static String CHECKED = "checked";
    public static String OBJ_ID_KEY = "obj_id";
    public static String CHANGE_BOUNDS_CLIP_KEY = "android:changeBounds:clip";
    /**
     * Ends with a space so a type name can be appended directly to form the full message.
     */
    public static String NO_PRIMITIVE_CONSTRUCTOR_MESSAGE = "No PrimitiveConstructor for ";
    public static String MSA_VISMIN_ALPHA_KEY = "gads:msa:visminalpha";
    public static String CONSCRYPT_CLASS_NAME = "org.conscrypt.Conscrypt";
    public static String SET_VALUE_PARAM_NAME = "<set-?>";
    /**
     * Ends with an opening single quote, so the thread name appended after it needs its own
     * closing quote for the message to read correctly.
     */
    public static String WEBVIEW_THREAD_ERROR_PREFIX = "A WebView method was called on thread '";
    public static String PUB_ID_KEY = "pubid";
    public static String HEADROOM_KEY = "headroom";
    public static String ACTION_VIEW = "android.intent.action.VIEW";
    public static String SMF_EXTENSION = ".smf";
    public static String SUBS = "subs";
    public static String EMPTY = "";
    public static String FIRST_PARTY_DOC_ID_MESSAGE = "Serialized doc id must be provided for first party products.";
    public static String CACHE_HIGH_PRIORITY_KEY = "gads:cache:downloader_use_high_priority";
    public static String WOOD_BEAM_KEY = "helitech.woodBeam";
    /**
     * Entries are separated by '|', and the leading ones have a '#name=value' form; code that
     * splits this string must use the same separator and keep the entries in this order.
     */
    public static String RATIO_CONFIG_STRING = "#ratio=1|#size=20|#min=10|#max=400|#top=105|#bottom=95|V1:0.5,0.5|V2:0.59,0.5|CI2:1:2:f0|CI2:1:2|V1:0.57,0.43|V2:0.85,0.15|V3:1,0.30|M1|L2|L3|V1:0.43,0.57|V2:0.15,0.85|V3:0,0.70|M1|L2|L3";
    public static String WHEAT = "wheat";
    public static String ASC_UNCL_ENABLED_KEY = "gads:asc:uncl:enabled";
    public static String FRAGMENT_TAG_CHANGE_ERROR = "Can't change tag of fragment ";
    /**
     * COUNT(*) > 0 returns one row holding true when any workspec row has a state outside the
     * listed set, and false when none does.
     */
    public static String WORKSPEC_COUNT_QUERY = "SELECT COUNT(*) > 0 FROM workspec WHERE state NOT IN (2, 3, 5) LIMIT 1";
    public static String DEPENDENCY_WORK_SPEC_INDEX = "index_Dependency_work_spec_id";
    public static String NO_PREFIX_ID_REQUIREMENT_MESSAGE = "For given Variant NO_PREFIX the value of idRequirement must be null";
    public static String JAVA_VM_SPEC_VERSION_KEY = "java.vm.specification.version";
    /**
     * Ends with a space so the message text can be appended directly.
     */
    public static String RECEIVED_MESSAGE_PREFIX = "Received message: ";
    public static String DEX_FILE_NAME = "classes.dex";
    public static String SIZE_20_30_KEY = "20_30";
    /**
     * Ends with a space so the color space value can be appended directly.
     */
    public static String UNDEFINED_COLOR_SPACE_PREFIX = "Undefined color space ";
    public static String PARSE_MESSAGE_ERROR = "Failed to parse the message.";
    public static String DOORHANDLE = "DOORHANDLE";
    public static String U_FT_IN_1_16IN= "u_ft_in_1_16in";
    public static String DOTFR= "dotfr";
    public static String TRACE_COUNTER_KEY= "traceCounter";
    public static String CENTER_Y_KEY= "CENTER_Y";
    /**
     * Ends with '=#' so the value appended after it reads as a number tagged with '#'.
     */
    public static String POP_EXIT_ANIM_PREFIX= " mPopExitAnim=#";
    public static String MAX_SIZE_WIDTH_KEY= "maxSizeWidth";
    public static String B= "b";
    public static String BLACK= "black";
    public static String MPEG4_AVC_CODEC_ID= "V_MPEG4/ISO/AVC";
    public static String CLOSE= "Close";
    public static String NATIVE_CUSTOM_TEMPLATE_AD_CLASS_NAME= "com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd";
    public static String TSSE= "TSSE";
    public static String INITIAL_DELAY_KEY= "initial_delay";
    public static String SLIDING_HUNG_DOOR= "SLIDING_HUNG_DOOR";
    /**
     * A single comma that can serve as a separator when joining or splitting values.
     */
    public static String COMMA= ",";


}
