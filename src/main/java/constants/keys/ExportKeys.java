package constants.keys;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class ExportKeys {
    /** BuildingJsonExporter: key of the points in toMeasurementJson's root. */
    public static final String MEASUREMENT_DATA_KEY = "measurementPoints";
}
