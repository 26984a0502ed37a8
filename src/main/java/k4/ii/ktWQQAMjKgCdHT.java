package k4.ii;

/**
 * String pool; only the fields read by the app are declared.
 */
public final class ktWQQAMjKgCdHT {
    /** DevicesDialog: display name for a device whose name is blank. */
    public static String LKSYK = "Unknown device";
    /** ActivityHost: result extra of drawingId, as the constructor reads it. */
    public static final String NovApUio = "drawingId";
}
