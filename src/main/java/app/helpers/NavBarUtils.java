package app.helpers;

import android.view.Window;

/**
 * Helper methods to update navigation bar look and feel
 */
public abstract class NavBarUtils {

    /** sets navigation bar contrast enforcement for given window */
    public static void setContrastEnforced(Window window, boolean contrastEnforced) {
        // Window.setNavigationBarContrastEnforced exists from API 29, so callers must check the
        // version first.
        window.setNavigationBarContrastEnforced(contrastEnforced);
    }
}
