/*
 * Loads a project in the background from the first intent's "file" path extra or, failing that,
 * its data URI. It reads the project XML through ImportActivity.readProjectXml and returns a
 * FloorplanLoader. onResult passes that loader to the plan activity, or shows an error toast when
 * loading gave null.
 */
package com.ml.planik.android.activity.plan;

import app.helpers.ProgressTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.ml.planik.android.R;

import com.ml.planik.android.activity.list.ImportActivity;

import app.tools.EditorTool;
import app.tools.FloorplanLoader;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

class ProjectImportTask extends ProgressTask {
	ProjectImportTask(final Activity activity) {
		super(activity, "Importing project...", true, false);
	}

	@Override
	protected void onResult(Object result, Activity activity) {
		deliverProject((EditorTool) result, activity);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadProject((Intent) params[0]);
	}


	protected EditorTool loadProject(final Intent... intent) {
		DataInputStream dis = null;
		// Only the first intent is read, and a "file" extra wins over the data URI.
		final Uri intentData = intent[0].getData();
		final String file = intent[0].getStringExtra("file");
		try {
			if (file != null) {
				dis = new DataInputStream(new FileInputStream(file));
			} else if (intentData != null) {
				Context context = getActivity();
				if (context == null) {
					return null;
				}
				dis = new DataInputStream(context.getContentResolver().openInputStream(intentData));
			}
			// Neither source present, so there is nothing to load.
			if (dis == null) {
				return null;
			}
			// got stream
			String xml = ImportActivity.readProjectXml(getActivity(), dis, null, null, null);
			if (xml == null) {
				return null;
			}
			// got xml
			return new FloorplanLoader(xml);
		} catch (final Exception ignored) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	protected void deliverProject(final EditorTool project, final Activity activity) {
		// A gone activity means nothing is delivered, and a null project an error toast. The
		// activity must be a PlanMieszkaniaActivity.
		if ((activity != null) && (project != null)) {
			((PlanMieszkaniaActivity) activity).onImportResult(project);
		} else if (activity != null) {
			Toast.makeText(activity, R.string.error_opening_file, Toast.LENGTH_LONG).show();
		}
	}
}
