package com.ml.planik.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Run-time storage permissions of the file jobs. {@link #checkPermission} asks for a missing
 * permission; the answer reaches the activity's onRequestPermissionsResult, where
 * {@link #handleResult} tells which job may go on.
 */
public final class PermissionHelper {
    private static final int REQUEST_BASE = 0x50;

    /** The jobs that need a permission, each with its own request code. */
    public enum PermissionType {
        /** Reading files another app points at (API). */
        FILE_OPEN(true),
        /** Reading project or library files from storage. */
        IMPORT(true),
        /** Writing a file to share. */
        SHARE(false),
        /** Writing a file to the export folder. */
        SAVE(false),
        /** Writing a project file to send by e-mail. */
        SEND_VIA_EMAIL(false),
        /** Writing the background images to share. */
        SHARE_BACKGROUNDS(false),
        /** No job: a request was refused or was not one of these. */
        NONE(false);

        private final boolean read;

        PermissionType(boolean read) {
            this.read = read;
        }

        /** The permission needed on this system, or null when none is. */
        String permission() {
            if (this == NONE) {
                return null;
            }
            if (read) {
                // Shared storage is readable without it from Android 13 on.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_EXTERNAL_STORAGE : null;
            }
            // Writing the app's own and shared files needs no permission from Android 10 on.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Manifest.permission.WRITE_EXTERNAL_STORAGE : null;
        }

        int requestCode() {
            return REQUEST_BASE + ordinal();
        }
    }

    private PermissionHelper() {
    }

    /** Whether the job may run now; asks nothing. */
    public static boolean hasPermission(Context context, PermissionType type) {
        String permission = type.permission();
        return permission == null
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the job may run now; otherwise asks for the permission and returns false (the job
     * runs again when handleResult reports its type).
     */
    public static boolean checkPermission(Activity activity, PermissionType type) {
        if (hasPermission(activity, type)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{type.permission()}, type.requestCode());
        return false;
    }

    /**
     * The job whose permission was just granted, or NONE when it was refused or the request was
     * not made here. A refusal is shown as a short message when there is an anchor view.
     */
    public static PermissionType handleResult(Activity activity, View anchor, int requestCode, int[] grantResults) {
        for (PermissionType type : PermissionType.values()) {
            if (type != PermissionType.NONE && type.requestCode() == requestCode) {
                boolean granted = grantResults != null && grantResults.length > 0;
                if (granted) {
                    for (int result : grantResults) {
                        granted &= result == PackageManager.PERMISSION_GRANTED;
                    }
                }
                if (granted) {
                    return type;
                }
                if (anchor != null && type.permission() != null) {
                    showRefused(activity, type.permission());
                }
                return PermissionType.NONE;
            }
        }
        return PermissionType.NONE;
    }

    /** Names the refused permission with the system's label for it. */
    private static void showRefused(Activity activity, String permission) {
        CharSequence label = permission;
        try {
            PackageManager pm = activity.getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            label = info.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // the permission's own name is shown
        }
        Toast.makeText(activity, label, Toast.LENGTH_LONG).show();
    }
}
