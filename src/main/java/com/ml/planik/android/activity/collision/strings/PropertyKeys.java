package com.ml.planik.android.activity.collision.strings;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class PropertyKeys {
    /**
     * BackgroundExportTask: attribute of a textureRect shape that names its image; the one
     * ModelItem.putAttributes writes it under and Furniture.Type.fromAttributes reads.
     */
    public static final String textureAttribute = "texture";
    /** ConfirmDialogBuilder: why create() refuses. */
    public static final String unsupportedBuilderMessage = "Use show() instead of create()";
}
