package strings.share;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class LogTemplates {
    /** Tour3dActivity: MIME type of the shared 3D image. */
    public static final String shareType = "image/jpeg";
}
