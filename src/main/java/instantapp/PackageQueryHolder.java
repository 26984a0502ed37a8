/*
 * Hands out one process-wide PackageQuery, created lazily on the first call.
 */
package instantapp;

import android.content.Context;

public class PackageQueryHolder {
    private static final PackageQueryHolder INSTANCE = new PackageQueryHolder();
    private PackageQuery queryHelper = null;

    public static PackageQuery getQueryHelper(Context context) {
        return INSTANCE.createQueryHelper(context);
    }

    public final PackageQuery createQueryHelper(Context context) {
        PackageQuery packageQuery;
        synchronized (this) {
            if (queryHelper == null) {
                // Keeps the first caller's application context for good, or that context itself
                // when its application context is null. Contexts passed by later callers are
                // ignored.
                queryHelper = new PackageQuery(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            packageQuery = queryHelper;
        }
        return packageQuery;
    }
}
