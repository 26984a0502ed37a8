/*
 * Wraps one Context and uses its PackageManager to answer permission, application info, label and
 * icon queries, and to tell whether the current Binder caller is an instant app. A lookup of a
 * missing package throws NameNotFoundException to the caller.
 */
package instantapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import androidx.core.os.BuildCompat;

public class PackageQuery {
    protected final Context context;

    public PackageQuery(Context context) {
        this.context = context;
    }

    public int checkSelfPermission(String permission) {
        // Grants when either the calling process of an ongoing IPC or this app holds the
        // permission.
        return context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String pkgName) {
        return context.getPackageManager().checkPermission(permission, pkgName);
    }

    public ApplicationInfo getApplicationInfo2(String pkgName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(pkgName, flags);
    }

    public CharSequence getApplicationLabel2(String pkgName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(pkgName, 0));
    }

    public android.util.Pair<CharSequence, android.graphics.drawable.Drawable> getAppLabelAndIcon(String pkgName) throws PackageManager.NameNotFoundException {
        // Fetches the ApplicationInfo once and uses it for both the label and the icon.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
        return android.util.Pair.create(context.getPackageManager().getApplicationLabel(appInfo), context.getPackageManager().getApplicationIcon(appInfo));
    }

    public PackageInfo getPackageInfo2(String pkgName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(pkgName, flags);
    }

    public boolean isCallerInstantApp() {
        String pkgName;
        // A call from this app's own uid uses the cached self check in InstantApps.
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantApps.isInstantApp2(context);
        }
        // Before Android O, or when the calling uid maps to no package name, the caller is
        // reported as not an instant app.
        if (!BuildCompat.isAtLeastO() || (pkgName = context.getPackageManager().getNameForUid(Binder.getCallingUid())) == null) {
            return false;
        }
        return PackageInstantApps.isInstantAppPackage(context.getPackageManager(), pkgName);
    }
}
