/*
 * Writes every user library entry into a deflated XML document on a background thread. The target
 * is the content Uri the user picked, or, when no Uri is given, a temporary export file that is
 * then offered through a share intent. doInBackground passes the work to exportLibrary, and
 * onPostExecute hands the resulting intent to launchResult on the main thread. The context is held
 * weakly, so a task whose activity is gone does nothing.
 */
package com.ml.planik.android.activity.userlib;

import app.collision.XmlNode;
import app.helpers.FileShare;
import app.helpers.PlanDatabase;
import app.math.MathUtil;

import com.ml.planik.android.R;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.zip.DeflaterOutputStream;

final class ExportTask extends AsyncTask<Void, Void, Intent> {
    private final WeakReference<Context> activityRef;
    private File tempFile;
    private final Uri uri;

    ExportTask(Context context, Uri uri) {
        this.activityRef = new WeakReference<>(context);
        this.uri = uri;
    }

    protected Intent exportLibrary(Void... params) {
        Context context = activityRef.get();
        if (context == null) {
            return null;
        }

        // ok drops to false on any IOException while writing; that deletes a partial temp file and
        // suppresses the share intent.
        boolean ok = true;
        // Nothing is shared if the library has no entries
        boolean hasEntries = false;

        BufferedWriter writer = null;
        try {
            OutputStream out;

            // A null uri means no document was picked, so a share file is created instead; if
            // FileShare returns no file the task ends with no intent.
            if (uri == null) {
                this.tempFile = FileShare.getExportFile(context, "userlibrary.fpl");
                if (this.tempFile == null)
                    return null;
                out = new FileOutputStream(this.tempFile);
            } else {
                out = context.getContentResolver().openOutputStream(uri);
            }

            // Output is deflated, matching the InflaterInputStream that ImportTask wraps around
            // the file when reading it back.
            writer = new BufferedWriter(new OutputStreamWriter(new DeflaterOutputStream(out)));
            // LibraryXmlHandler compares the import version with 150, so files written here pass
            // its check.
            writer.write("<userlibrary version=\"150\">");
            PlanDatabase database = PlanDatabase.getInstance();
            Cursor cursor = database.open(context).queryUserLibraryTags();
            database.close();
            try {
            // Each row becomes one entry, with column 0 in a CDATA section and a blank title or
            // tag left out; e.g. a row (plan, "Sofa", "") yields <entry
            // title="Sofa"><![CDATA[plan]]></entry>.
            while (cursor.moveToNext()) {
                writer.write("<entry");
                String title = cursor.getString(1);
                if (!MathUtil.isBlank(title)) {
                    writer.write(" title=\"");
                    writer.write(XmlNode.escapeXml(title));
                    writer.write("\"");
                }
                String tag = cursor.getString(2);
                if (!MathUtil.isBlank(tag)) {
                    writer.write(" tag=\"");
                    writer.write(XmlNode.escapeXml(tag));
                    writer.write("\"");
                }
                writer.write("><![CDATA[");
                writer.write(cursor.getString(0));
                writer.write("]]></entry>");
                hasEntries = true;
            }
            } finally {
                cursor.close();
            }
            writer.write("</userlibrary>");
            writer.flush();

        } catch (IOException t) {
            t.printStackTrace();
            ok = false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!ok && (this.tempFile != null)) {
            this.tempFile.delete();
        }

        // An intent is returned only for a successful, non-empty export to a temp file; a picked
        // uri already holds the result, so nothing is launched.
        if (!ok || !hasEntries || uri != null) {
            return null;
        }
        return FileShare.createShareIntent(this.tempFile, "application/octet-stream", context, context.getResources().getString(R.string.user_library));
    }

    protected void launchResult(Intent result) {
        Context context = activityRef.get();
        if (result != null && context != null) {
            try {
                context.startActivity(result);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected Intent doInBackground(Void... params) {
        return exportLibrary(params);
    }

    @Override
    protected void onPostExecute(Intent result) {
        launchResult(result);
    }
}
