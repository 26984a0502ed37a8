package com.ml.planik.android.activity.plan.strings;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class PlanStrings {
    /** MeasurementPoint: value key shown as a whole number. */
    public static final String formatKey = "digit";
}
