/*
 * Reports whether the running app is an instant app and caches the answer together with the
 * application context it was computed for. Calls are serialized on the class lock.
 */
package instantapp;

import android.content.Context;

import androidx.core.os.BuildCompat;

public abstract class InstantApps {
    private static Context appContext = null;
    private static Boolean instantAppCache = null;

    public static boolean isInstantApp2(Context context) {
        synchronized (InstantApps.class) {
            Context applicationContext = context.getApplicationContext();
            // The cached answer is reused only when it was computed for this same application
            // context; otherwise it is recomputed.
            if (!(appContext == null || instantAppCache == null || appContext != applicationContext)) {
                return instantAppCache.booleanValue();
            }
            instantAppCache = null;
            if (BuildCompat.isAtLeastO()) {
                instantAppCache = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
            } else {
                try {
                    // Before Android O, the answer rests only on whether this class can be loaded
                    // through the context's class loader.
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    instantAppCache = Boolean.TRUE;
                } catch (ClassNotFoundException e) {
                    instantAppCache = Boolean.FALSE;
                }
            }
            appContext = applicationContext;
            return instantAppCache.booleanValue();
        }
    }
}
