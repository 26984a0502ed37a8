package labels.shaders;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class ShaderLabels {
    /** ShaderProgram: tag of the scene program in GL error checks. */
    public static final String PROGRAM_NAME = "scene";
}
