/*
 * Exposes the CursorWindow constructor that takes a name and an explicit window size in bytes.
 */
package app.helpers;

import android.database.CursorWindow;

/**
 * {@link android.database.CursorWindow} utils.
 */
public abstract class CursorWindows {
    public static CursorWindow createCursorWindow(final String name, final long windowSizeBytes) {
        return new CursorWindow(name, windowSizeBytes);
    }
}
