package app.report;

/**
 * Holds the string pool Calc.AppStrings.
 */
public final class Calc {
    private Calc() {
    }

    /**
     * String pool; only the fields that the app reads are declared.
     */
    public static final class AppStrings {
        /** MeasurementPoint: field spec of method "gann" of material "gypsum". */
        public static final String fieldSpecKey = "gypsum-gann";
    }
}
