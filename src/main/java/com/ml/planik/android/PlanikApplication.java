package com.ml.planik.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import app.backup.ServerConnection;
import app.helpers.PrefsStore;
import app.helpers.ProgressTask;
import app.math.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: app-wide values sent with server requests, the notification channels, and the
 * progress tasks that outlive an activity restart (re-attached to the new activity).
 */
public class PlanikApplication extends Application {

	/** Version name of the installed app, sent with purchase checks. */
	public static String version = "";

	/** Licence level of this install, sent with crash reports. */
	public static int appInfo;

	private static final Map<Activity, List<ProgressTask>> tasks = new HashMap<>();

	/** Tasks of an activity that is being recreated, waiting for its successor. */
	private static List<ProgressTask> detached;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		appInfo = PurchaseManager.getInstance(PrefsStore.getInstance(this)).getPlanLevel();
		if (Build.VERSION.SDK_INT >= 26) {
			final NotificationManager manager = getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel("pl.planmieszkania.android.channel.sync",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			manager.createNotificationChannel(new NotificationChannel("pl.planmieszkania.android.channel.bluetooth",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static synchronized void registerTask(Activity activity, ProgressTask task) {
		List<ProgressTask> list = tasks.get(activity);
		if (list == null) {
			list = new ArrayList<>();
			tasks.put(activity, list);
		}
		list.add(task);
	}

	public static synchronized void unregisterTask(ProgressTask task, Activity activity) {
		final List<ProgressTask> list = tasks.get(activity);
		if (list != null) {
			list.remove(task);
			if (list.isEmpty()) {
				tasks.remove(activity);
			}
		}
	}

	/** Detaches the activity's running tasks (and their dialogs) before it is destroyed. */
	public void saveState(Activity activity) {
		synchronized (PlanikApplication.class) {
			detached = tasks.remove(activity);
			if (detached != null) {
				for (ProgressTask task : detached) {
					task.attach(null);
				}
			}
		}
	}

	/** Hands the tasks detached by {@link #saveState(Activity)} on to the recreated activity. */
	public void restoreState(Activity activity) {
		final List<ProgressTask> list;
		synchronized (PlanikApplication.class) {
			list = detached;
			detached = null;
		}
		if (list != null) {
			for (ProgressTask task : list) {
				task.attach(activity);
				registerTask(activity, task);
			}
		}
	}

	/** Sends a diagnostic text to the server's crash report page, off the calling thread. */
	public static void reportLog(final String text, Context context, final int level) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerConnection.sendCrashReport(text, level < 0 ? appInfo : level, app);
			}
		}).start();
	}

	private Tracker tracker;

	/** The app's analytics tracker (stubs/: a stand-in that only writes hits to the log). */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		}
		return tracker;
	}
}
