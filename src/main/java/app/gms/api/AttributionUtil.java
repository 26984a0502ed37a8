/*
 * Returns the attribution tag that Android reports for the given Context.
 */
package app.gms.api;

import android.content.Context;

public abstract class AttributionUtil {
    public static String getAttributionTag(Context context) {
        return context.getAttributionTag();
    }
}
