package common.constants;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class IntentExtras {
    /** FileShare: suggested file name of ACTION_CREATE_DOCUMENT (Intent.EXTRA_TITLE). */
    public static final String FILE_NAME_KEY = "android.intent.extra.TITLE";
}
