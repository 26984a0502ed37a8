/*
 * Forwards to WindowInsets.getRoundedCorner to fetch the rounded corner at the given position.
 */
package window.corner;

import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class WindowCorners {

    public static RoundedCorner getRoundedCorner(WindowInsets windowInsets, int position) {
        return windowInsets.getRoundedCorner(position);
    }

}
