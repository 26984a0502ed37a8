package com.ml.planik.android.activity.plan.keys;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class PlanKeys {
    /** SymbolGroup: attribute of offsetX, as putAttributes writes it. */
    public static final String OFFSET_X_KEY = "x";
}
