/*
 * Posts the given e-mail address to the server's "password" request in the background, then shows
 * a long toast saying whether a new password was sent.
 */
package com.ml.planik.android.activity.list;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONObject;

import app.backup.ServerConnection;

import pl.planmieszkania.android.R;

/**
 * Asks the server to send a new sync password to the account's e-mail address.
 */
class AuthRetryTask extends AsyncTask<String, Void, Boolean> {

	private final Context context;

	/**
	 * Holds only the application context, so the running task keeps no reference to the list
	 * activity.
	 */
	AuthRetryTask(ListActivity activity) {
		this.context = activity.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(String... emails) {
		try {
			final JSONObject request = new JSONObject();
			request.put("email", emails[0]);
			// Only emails[0] is sent; any status but "OK", and any exception, yield false and the
			// connection error message.
			return "OK".equals(ServerConnection.postJson("password", request, context).optString("status"));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		Toast.makeText(context, sent ? R.string.sync_newpass_sent : R.string.sync_error_connect, Toast.LENGTH_LONG).show();
	}
}
