package strings.help;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class HelpPages {
    /** UserLibActivity: help page on the full version, as the other purchase prompts open it. */
    public static final String FULL_VERSION = "pricing.html";
}
