/*
 * Wraps PointerIcon.getSystemIcon, returning the platform pointer icon of a given type.
 */
package app.ui;

import android.content.Context;
import android.view.PointerIcon;

public abstract class PointerIcons {

    public static PointerIcon createSystemIcon(Context context, int type) {
        return PointerIcon.getSystemIcon(context, type);
    }
}
