package report.strings;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class ReportText {
    /** BuildingReportWriter: header between wall area and window area. */
    public static final String AREA_HEADER = "Door area";
}
