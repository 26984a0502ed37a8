package messages.gl;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class MessageStrings {
    /** ShaderProgram: GL error tag after linking, between s.gs#1- and s.gs#3-. */
    public static final String LINK_CHECK_PREFIX = "s.gs#2-";
}
