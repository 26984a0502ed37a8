package com.ml.planik.android.activity.collision.rows;

/**
 * String pool; only the fields that the app reads are declared.
 */
public final class RowStrings {
    /** ItemProperties: title of a room's note row, as handleSelection reads it. */
    public static final String LAST_ROW_KEY = "note";
}
