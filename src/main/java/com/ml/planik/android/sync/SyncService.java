/*
 * An IntentService that runs sync requests one at a time on its worker thread. onHandleIntent
 * broadcasts a busy state, calls runSync, then broadcasts either a reload or an error message,
 * followed by the idle state. runSync runs in the foreground with a notification and picks a full
 * or incremental task. Conflicts are handed to CollisionResolverActivity; otherwise the new update
 * date is written to a cache file, the pro and firstplan preferences are updated and the images
 * are synced. requestSync and consumeSyncImmediately communicate only through the
 * "syncImmediately" preference flag, and SyncBinder feeds the progress value that runSync reads.
 */
package com.ml.planik.android.sync;

import app.math.MathUtil;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ml.planik.android.PlanikApplication;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.collision.CollisionResolverActivity;
import com.ml.planik.android.activity.list.ListActivity;

import app.backup.ServerConnection;
import app.backup.BackgroundExportTask;
import app.helpers.PlanDatabase;
import app.helpers.Storage;
import app.drawing.Resources2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Sync service.
 */
public final class SyncService extends IntentService {

	private static enum SyncResult {
		OK, ERROR
	}

	/**
	 * Read-and-clear: returns true at most once for each requestSync that set the flag.
	 */
	public static boolean consumeSyncImmediately(SharedPreferences p) {
		boolean r = p.getBoolean("syncImmediately", false);
		if (r) {
			Editor e = p.edit();
			e.putBoolean("syncImmediately", false);
			e.apply();
		}
		return r;
	}

	/**
	 * Lives in the cache directory; when the file is missing, runSync falls back to the
	 * "syncUpdateDate" preference.
	 */
	private static File syncUpdateFile(Context c) {
		return new File(c.getCacheDir(), "syncUpdateDate");
	}
	private boolean syncing = false;
	private long progress;

	public class SyncBinder extends Binder {
		public void setProgress(long progress) {
			SyncService.this.progress = progress;
		}

		public void cancelSync() {
			// In this class -1 is read only when conflicts are found: runSync then opens the
			// resolver screen instead of posting a notification.
			SyncService.this.progress = -1;
			broadcastStatus();
		}
	}

	public SyncService() {
		super("sync");
	}

	/**
	 * count above zero is shown as the notification number, and a notifiId other than -1 is added
	 * both to the target intent and to the root of the back stack. FLAG_IMMUTABLE is added on API
	 * 31 and later, where a mutability flag is required. With request code 0 and
	 * FLAG_UPDATE_CURRENT, a later notification for the same activity updates the extras of the
	 * earlier pending intent.
	 */
	private Notification buildNotification(final Resources r, int mainText,
			int tickerText, Class<?> activity, int icon, int notifiId, int count) {
		NotificationCompat.Builder b = new NotificationCompat.Builder(
				this, "pl.planmieszkania.android.channel.sync")
				.setTicker(r.getString(tickerText))
				.setSmallIcon(icon).setWhen(System.currentTimeMillis())
				.setContentTitle(r.getString(R.string.app_name))
				.setContentText(r.getString(mainText)).setColor(0xffffffff);
		if (count > 0)
			b.setNumber(count);
		Intent notificationIntent = new Intent(this, activity);
		if (notifiId != -1)
			notificationIntent.putExtra("notifiId", notifiId);
		TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(this);
		stackBuilder.addParentStack(activity);
		stackBuilder.addNextIntent(notificationIntent);
		if (notifiId != -1)
			stackBuilder.editIntentAt(0).putExtra("notifiId",
					notifiId);

		b.setContentIntent(stackBuilder.getPendingIntent(0,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
						? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
						: PendingIntent.FLAG_UPDATE_CURRENT));
		return b.build();
	}

	/**
	 * Start sync.
	 */
	public static void requestSync(Context context, boolean emailRequest, String newValue) {
		// Only a changed email or password sets the flag, and newValue itself is not saved here. A
		// new email also deletes the update-date file, so the next run reads the date from the
		// preference instead.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		if (!MathUtil.textEquals(newValue, p
				.getString(emailRequest ? "syncEmail" : "syncPass", null))) {
			// Required changes
			if (emailRequest) {
				// New login, run full update
				syncUpdateFile(context).delete();
			}
			Editor editor = p.edit();
			editor.putBoolean("syncImmediately", true);
			editor.apply();
		}
	}

	private SyncResult runSync(Intent i) {
		// Notification id 1 is the foreground one; from API 34 the data-sync foreground type must
		// be given.
		Notification n = buildNotification(getResources(), R.string.tx_synching_desc,
				R.string.tx_synching, ListActivity.class, android.R.drawable.stat_notify_sync, -1, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ServiceCompat.startForeground(this, 1, 	n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
		} else {
			startForeground(1, n);
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// promo stays true until "bgPresentMessage" is set.
		boolean promo = !preferences.getBoolean("bgPresentMessage", false);
		long firstplan = preferences.getLong("firstplan", 0);
		String lastUpdate;
		// An empty file makes readLine return null, which leads to a full sync; any exception,
		// such as a missing file, uses the preference value instead.
		try (BufferedReader f = new BufferedReader(
				new FileReader(syncUpdateFile(this)))) {
			lastUpdate = f.readLine();
		} catch (Exception e) {
			lastUpdate = preferences.getString(
					"syncUpdateDate", null);
		}

		SyncTask task;
		// "full" defaults to true, so an incremental sync runs only when the intent sets it to
		// false and a date is known.
		if (i.getBooleanExtra("full", true) || MathUtil.isBlank(lastUpdate))
			task = new FullSync(this, i, promo, lastUpdate, firstplan);
		else
			task = new IncrementalSync(this, i, promo, lastUpdate, firstplan);

		try {
			Set<PlanDatabase.SyncChange> conflicts = new HashSet<PlanDatabase.SyncChange>();
			// A USEFULL result runs a FullSync into the same conflicts set, and task now points to
			// it, so later getters read the full task.
			if (task.performSync(conflicts) == SyncTask.SyncResult.USEFULL) {
				task = new FullSync(this, i, promo, lastUpdate, firstplan);
				task.performSync(conflicts);
			}
			// With conflicts, the method returns before the update date, pro flag, firstplan and
			// images are saved; the conflicts stay in pendingConflicts even when notifications are
			// disabled.
			if (!conflicts.isEmpty()) {
				CollisionResolverActivity.pendingConflicts = new ArrayList<PlanDatabase.SyncChange>(conflicts);
				if (progress >= 0) {
					// Post a notification
					NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							&& !nm.areNotificationsEnabled())
						return SyncResult.OK;
					nm.notify(
							2,
							buildNotification(getResources(),
									R.string.tx_synching_conflict_desc,
									R.string.tx_synching_conflict,
									CollisionResolverActivity.class,
									android.R.drawable.stat_notify_more, 2,
									conflicts.size()));
				} else {
					// Open Resolver Activity
					Intent intent = new Intent(this, CollisionResolverActivity.class);
					task.putSyncExtras(intent);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				return SyncResult.OK;
			}
			// A null date is written as an empty file, which makes the next run a full sync.
			try (FileWriter fw = new FileWriter(syncUpdateFile(this))) {
				String updateDate = task.getLastUpdateDate();
				fw.write(updateDate == null ? "" : updateDate);
				fw.flush();
			}
			Editor editor = preferences.edit();
			// Update pro
			int propro = task.getProLevel();
			// Only 0 and 1 change the stored "pro" flag; any other level leaves it as it was.
			if (propro == 0 || propro == 1)
				editor.putBoolean("pro", propro == 1);
			editor.putLong("firstplan", task.getFirstPlanId());
			editor.apply();
			syncImages();
			stopForeground(true);
			return SyncResult.OK;
		} catch (SocketTimeoutException e) {
			stopForeground(true);
			return SyncResult.ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			String email = task.getEmail();
			ServerConnection.sendCrashReport("SYNC:"
					+ (email == null ? "??" : Resources2.codec
							.encode(email.getBytes()))
					+ ": "

					+ Log.getStackTraceString(e), PlanikApplication.appInfo, this);
			stopForeground(true);
			return SyncResult.ERROR;
		} finally {
			// Runs on every return path, including the conflict returns, and tells listeners
			// through "bgPresent" when the task is tagged.
			if (task.isTagged()) {
				Intent intent = new Intent();
				intent.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("bgPresent", 1);
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						intent);
			}
		}
	}

	/**
	 * Background images of the synced projects: each one this device has goes up (the server
	 * takes only those it lacks), each one it lacks comes down. ServerConnection keeps its own
	 * gates (sync on, credentials, paid "pro" for uploads).
	 */
	private void syncImages() {
		// A set, so an image used by several projects is sent or fetched once; shouldContinue
		// always returns true, so every texture is visited.
		final Set<String> names = new HashSet<String>();
		BackgroundExportTask.forEachTexture(this, new BackgroundExportTask.TextureVisitor() {
			@Override
			public boolean shouldContinue(int progress) {
				return true;
			}

			@Override
			public void onTexture(String id) {
				// images are named by their SHA-256; other names are not synced
				if (id != null && id.matches("[0-9a-fA-F]{64}"))
					names.add(id);
			}
		});
		for (String name : names) {
			File file = Storage.getImageFile(this, name);
			try {
				// A non-empty local file is uploaded; an empty or missing one is downloaded into
				// the cache and moved into place only when the download returns true and the part
				// is non-empty.
				if (file.isFile() && file.length() > 0) {
					ServerConnection.uploadFile(name, file, this);
				} else {
					// downloadFile names the image by the file name and may leave a partial file
					// when the copy fails, so it loads into the cache first
					File part = new File(getCacheDir(), name);
					if (ServerConnection.downloadFile(part, this) && part.length() > 0) {
						// Creates the image folder for the first download; if the rename fails,
						// the part file is removed.
						file.getParentFile().mkdirs();
						if (!part.renameTo(file))
							part.delete();
					} else {
						part.delete();
					}
				}
			} catch (RuntimeException e) {
				// one image failing leaves the others and the synced projects as they are
				e.printStackTrace();
			}
		}
	}

	/**
	 * iconState carries the current syncing flag, so listeners can show a busy or idle sync icon.
	 */
	private void broadcastStatus() {
		Intent intent = new Intent();
		intent.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("icon", "1");
		intent.putExtra("iconState", syncing);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

    @Override
    public IBinder onBind(Intent intent) {
    	// A new binder for each bind; each one writes into this service's progress field.
    	return new SyncBinder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
		// Nothing to run, and no status is broadcast.
		if (intent == null)
			return;
		syncing = true;
		broadcastStatus();

		Intent resultIntent = new Intent();
		resultIntent.setAction("pl.planmieszkania.pl.intent.action.SYNC_RESPONSE");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		SyncResult result = runSync(intent);

		// OK asks the UI to reload; ERROR sends the sync error message resource instead.
		if (result == SyncResult.OK) {
			resultIntent.putExtra("reload", "1");
		} else if (result == SyncResult.ERROR) {
			resultIntent.putExtra("messageResource", R.string.tx_synching_error);
		}

		// Let UI to refresh data
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				resultIntent);
		try {
			// The busy state lasts at least 200 ms after the result broadcast before idle is sent;
			// an interrupt only shortens the wait.
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		syncing = false;
		broadcastStatus();
	}
}
