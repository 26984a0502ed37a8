/*
 * Static Bluetooth helpers shared by the connection classes: building status notifications whose
 * tap action depends on a NotificationTarget, checking adapter state, BLE support and runtime
 * permissions, and playing the user's chosen notification sound. NotificationBuilder keeps
 * resource ids and a target so the same notification can be rebuilt later for a host. Its static
 * buildNotification does the work, and the instance method forwards the stored fields with no
 * details text.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.Ringtone;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.project.source.ActivityHost;

import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

public abstract class BluetoothUtils {
	/**
	 * Because the instance path always passes null details, the content text here comes only from
	 * altTextRes; with altTextRes 0 the text is null.
	 */
	static class NotificationBuilder {
		private final int titleRes;
		private final int textRes;
		private final int altTextRes;
		private final int iconRes;
		public final NotificationTarget target;

		NotificationBuilder(int titleRes, int textRes, int altTextRes, int iconRes, NotificationTarget target) {
			this.titleRes = titleRes;
			this.textRes = textRes;
			this.altTextRes = altTextRes;
			this.iconRes = iconRes;
			this.target = target;
		}

		/**
		 * The tap intent depends on target.action. NONE gives an empty intent. RECONNECT reopens
		 * the plan activity with device, name and protocol extras plus the host's state. BLUETOOTH
		 * opens the system Bluetooth settings, and any other action opens help. The ticker uses
		 * titleResource, while the content title uses textResource.
		 */
		static Notification buildNotification(Context context, ActivityHost host,
											  int titleResource, int textResource, int altTextResource,
											  String details, int icon, NotificationTarget target) {
			final Intent intent;
			if (target.action == NotificationTarget.Action.NONE) {
				intent = new Intent();
			} else if (target.action == NotificationTarget.Action.RECONNECT) {
				intent = new Intent(context, PlanMieszkaniaActivity.class);
				intent.putExtra("device", target.device);
				intent.putExtra("name", target.name);
				intent.putExtra("protocol", target.protocol);
				host.writeToIntent(intent);
				// SINGLE_TOP lets an existing plan activity at the top of the stack receive the
				// intent instead of a new instance being created.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else if (target.action == NotificationTarget.Action.BLUETOOTH) {
				intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			} else {
				intent = new Intent(context, HelpActivity.class);
			}
			// From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
			// is added there; older versions add no extra flag.
			final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
			// With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras
			// share one PendingIntent, and the newest extras replace the older ones.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
					intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);

			final Resources resources = context.getResources();
			// On Android 8 and later the notification is shown only if a channel with this id has
			// been registered.
			NotificationCompat.Builder builder = new
					NotificationCompat.Builder(
					context, "pl.planmieszkania.android.channel.bluetooth")
					.setSmallIcon(icon)
					.setTicker(resources.getString(titleResource))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(resources.getString(textResource))
					.setColor(Color.WHITE)
					.setContentIntent(pendingIntent);

			// Auto-cancel is set only for reconnect, so that notification disappears once the user
			// taps it.
			if (target.action == NotificationTarget.Action.RECONNECT) {
				builder = builder.setAutoCancel(true);
			}

			// A nonzero alternative text resource takes precedence over details; 0 means no
			// resource was given.
			if (altTextResource != 0) {
				builder.setContentText(resources.getString(altTextResource));
			} else {
				builder.setContentText(details);
			}

			return builder.build();
		}

		Notification buildNotification(Context context, ActivityHost host) {
			return buildNotification(context, host, titleRes, textRes, altTextRes, null, iconRes, target);
		}
	}

	/**
	 * On a device with no Bluetooth adapter, getDefaultAdapter returns null and this returns false
	 * instead of throwing.
	 */
	public static boolean isBluetoothEnabled() {
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	static boolean hasBleFeature(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Android 12 replaced the legacy BLUETOOTH/BLUETOOTH_ADMIN pair with the runtime SCAN and
	 * CONNECT permissions. Both permissions of the pair for the running version must be granted.
	 */
	public static boolean hasBluetoothPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
					== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
							== PackageManager.PERMISSION_GRANTED;

		} else {
			return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
					== PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
							== PackageManager.PERMISSION_GRANTED;
		}
	}

	/**
	 * The ringtone URI comes from the default preferences and falls back to the system
	 * notification sound. Any exception is printed and swallowed, so a missing or unplayable sound
	 * never interrupts the caller.
	 */
	public static void playNotificationRingtone(final Context context) {
		try {
			final String ringtonePath = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("bluetoothNotificationRingtone",
							Settings.System.DEFAULT_NOTIFICATION_URI.toString());
			final Ringtone ringtone = SettingsActivity.getRingtone(ringtonePath, context);
			if (ringtone != null) {
				ringtone.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
