package com.ml.planik.android.activity.plan.QwI;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class NNujbpGFMOmviq {
    /** FurnitureCategory: catalog key between fire.im2x100w and fire.battery, in SymbolLibrary's order. */
    public static final String BgBExMCUhPcJ = "fire.cie";
    /** Staircase: attribute read into windStart, as putAttributes writes it. */
    public static final String xhDPSwwDrvQksUW = "windStart";
}
