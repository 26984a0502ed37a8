package labels.dialog;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class ShareKeys {
    /** Tour3dActivity: list item of the OBJ model export (a switch label). */
    public static final String modelEntry = "obj";
}
