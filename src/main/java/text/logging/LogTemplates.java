package text.logging;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class LogTemplates {
    /** PointFurniture: start of the log line for a bad point index. */
    public static final String messagePrefix = "Point index out of range: ";
}
