package strings.export;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class IntentExtras {
    /** tour3d ExportTask: extension of the model archive. */
    public static final String ARCHIVE_SUFFIX = ".zip";
}
