package config.settings;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class Constants {
    /** ShapeView: body item of I3:(b|c). */
    public static final String bodyKey = "b";
}
