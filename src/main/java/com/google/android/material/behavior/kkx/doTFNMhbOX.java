package com.google.android.material.behavior.kkx;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class doTFNMhbOX {
    /** PlanDatabase: userlib column read as the entry title. */
    public static final String ILGS = "title";
    /** PlanDatabase: selection by local id, followed by the id. */
    public static final String DVtkHjHkqyH = "_id=";
    /** ShapeView: circle token of C.(b). */
    public static final String yEJoCWsQ = "b";
    /** ItemProperties: title of the lowered-ceiling row of a room. */
    public static final String RpyCEEIoQGFHkmg = "loweredCeiling";
    /** MathFunctions: name of FUNCTIONS[19]. */
    public static final String PmCRktfJ = "log10";
}
