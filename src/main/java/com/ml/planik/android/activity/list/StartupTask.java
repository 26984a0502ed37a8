/*
 * Posts the app version and device language to the server's startup call on a background thread,
 * then on the main thread turns a reply that has a "text" field into a notification. Tapping the
 * notification opens the list with the reply's "action" as an extra. Any failure of the request
 * ends quietly with no notification.
 */
package com.ml.planik.android.activity.list;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.Locale;

import app.backup.ServerConnection;
import com.ml.planik.android.PlanikApplication;

import pl.planmieszkania.android.R;

/**
 * Asks the server for a notice at start-up and shows it as a notification; tapping it opens the
 * list with the notice's action (extra "notificationAction": "url:…" or "buy:…").
 */
class StartupTask extends AsyncTask<Void, Void, JSONObject> {

	private final Context context;

	StartupTask(ListActivity activity) {
		// The application context is kept so the task holds no reference to the activity once it
		// finishes.
		this.context = activity.getApplicationContext();
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			final JSONObject request = new JSONObject();
			request.put("version", PlanikApplication.version);
			request.put("lang", Locale.getDefault().getLanguage());
			return ServerConnection.postJson("startup", request, context);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject notice) {
		if (notice == null || !notice.has("text")) {
			return;
		}
		final Intent intent = new Intent(context, ListActivity.class).putExtra("notificationAction", notice.optString("action"));
		// Posting with the fixed id 3 replaces a notice still shown from an earlier start.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "pl.planmieszkania.android.channel.sync")
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(notice.optString("title", context.getString(R.string.app_name)))
				.setContentText(notice.optString("text")).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3, builder.build());
	}
}
