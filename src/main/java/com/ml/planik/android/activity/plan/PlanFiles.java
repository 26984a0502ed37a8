package com.ml.planik.android.activity.plan;

/**
 * Holds the string pool PlanFiles.MaterialNames.
 */
public final class PlanFiles {
    private PlanFiles() {
    }

    /**
     * String pool; only the fields that the app reads are declared.
     */
    public static final class MaterialNames {
        /** tour3d ExportTask: extension of the material file that ObjWriter's mtllib line names. */
        public static final String MATERIAL_SUFFIX = ".mtl";
    }
}
