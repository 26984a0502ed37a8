/*
 * Asks the package manager whether the named package is an instant app.
 */
package instantapp;

import android.content.pm.PackageManager;

public abstract class PackageInstantApps {
    public static boolean isInstantAppPackage(PackageManager pm, String packageName) {
        return pm.isInstantApp(packageName);
    }
}
