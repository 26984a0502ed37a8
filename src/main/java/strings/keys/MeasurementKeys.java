package strings.keys;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class MeasurementKeys {
    /** BuildingJsonExporter: the custom measurement value key. */
    public static final String CUSTOM_FIELD_KEY = "value";
}
