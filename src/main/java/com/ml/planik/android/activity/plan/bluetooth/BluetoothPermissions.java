package com.ml.planik.android.activity.plan.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The run-time permissions Bluetooth measuring needs, and whether a meter has been in use.
 */
public final class BluetoothPermissions {
	/** Request code of the permission request; the result comes to the activity's onRequestPermissionsResult. */
	public static final int REQUEST_CODE = 0x42;
	private static final String KEY_CONNECTED = "bluetoothConnected";

	private BluetoothPermissions() {
	}

	/**
	 * From Android 12 scanning and connecting (BLUETOOTH_SCAN, BLUETOOTH_CONNECT); before it the install-time
	 * BLUETOOTH and BLUETOOTH_ADMIN and, for finding devices, the location. From Android 13 also posting the
	 * status notification.
	 */
	static String[] permissions() {
		final List<String> permissions = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions.add(Manifest.permission.BLUETOOTH_SCAN);
			permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
		} else {
			permissions.add(Manifest.permission.BLUETOOTH);
			permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.POST_NOTIFICATIONS);
		}
		return permissions.toArray(new String[0]);
	}

	/** Asks for the permissions unless BluetoothUtils.hasBluetoothPermission already holds. */
	public static void requestPermissions(Activity activity) {
		if (!BluetoothUtils.hasBluetoothPermission(activity)) {
			ActivityCompat.requestPermissions(activity, permissions(), REQUEST_CODE);
		}
	}

	/** Remembers that a meter has connected or measured, so paired meters are looked for on later starts. */
	public static void markConnected(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_CONNECTED, true).apply();
	}

	static boolean wasConnected(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_CONNECTED, false);
	}
}
