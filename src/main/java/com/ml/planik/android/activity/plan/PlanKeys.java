package com.ml.planik.android.activity.plan;

/**
 * Holds the string pool PlanKeys.PreferenceKeys.
 */
public final class PlanKeys {
    private PlanKeys() {
    }

    /**
     * String pool; only the fields that the app reads are declared.
     */
    public static final class PreferenceKeys {
        /** CurveShape: preference of the dash scale, beside defLineThickness. */
        public static final String LINE_PATTERN_SCALE = "defLinePatternScale";
    }
}
