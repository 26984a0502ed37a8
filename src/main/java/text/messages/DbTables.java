package text.messages;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class DbTables {
    /** ShareProjectTask: toast when no share intent could be made. */
    public static final String shareFailedMessage = "Sharing failed";
}
