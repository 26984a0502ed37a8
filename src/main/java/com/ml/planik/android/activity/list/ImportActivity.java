package com.ml.planik.android.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.backup.ShareProjectTask;
import app.collision.Bounds;
import app.constants.StringConstants;
import app.helpers.Storage;
import app.helpers.PlanDatabase;
import app.helpers.ProgressTask;
import app.math.StreamUtils;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import android.util.Base64;

/**
 * Opens a project file that another app hands over (VIEW or SEND of a .fpc/.fpb file, as
 * ShareProjectTask writes them): stores its attached images, adds the project to the project list
 * and opens it in the editor. {@link #readProjectXml} also serves the import into an open plan
 * (ProjectImportTask).
 */
public class ImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri uri = getImportUri(getIntent());
        if (uri == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            new ImportTask(this).execute(uri);
        }
    }

    /** The file of a VIEW (data) or SEND (EXTRA_STREAM) intent. */
    private static Uri getImportUri(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            return intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return intent.getData();
    }

    /**
     * Reads a project file and returns its plan as FloorplanLoader takes it (Base64 of the
     * deflated plan XML), or null when the file holds no plan (a file of background images only).
     * Formats: JSON {"data", "modified", "images"} after a block of attached files (byte 1, their
     * count, then per file a long length and its bytes; names in "images"), or JSON alone; a
     * binary plan (.fpb) with an optional "fpc" block of named files. Attached images are stored
     * in the image folder (none without a context).
     *
     * @param modified when not null, [0] receives the time the project was last modified
     * @param images   when not null, receives the names of the images stored
     * @param cancel   when not null, polled between attached files; true stops with null
     */
    public static String readProjectXml(Context context, DataInputStream in, Date[] modified, Set<String> images,
                                        ShareProjectTask.CancelCheck cancel) throws IOException, JSONException {
        final int first = in.read();
        if (first < 0) {
            return null;
        }
        final List<File> parts = new ArrayList<>();
        final ByteArrayOutputStream rest = new ByteArrayOutputStream();
        try {
            if (first == '{') {
                rest.write(first);
            } else if (first == 1) {
                // attached files, named by the JSON that follows
                final int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    final long length = in.readLong();
                    if (length > 0) {
                        parts.add(copyPart(context, in, length));
                    }
                    if (cancel != null && cancel.isCancelled()) {
                        return null;
                    }
                }
            } else {
                return readBinary(context, in, first, images, cancel);
            }
            StreamUtils.copy(in, rest);
            final JSONObject json = new JSONObject(new String(rest.toByteArray(), StandardCharsets.UTF_8));
            final JSONArray names = json.optJSONArray("images");
            for (int i = 0; i < parts.size() && names != null && i < names.length(); i++) {
                storeImage(context, names.getString(i), parts.get(i), images);
            }
            if (modified != null && json.has("modified")) {
                try {
                    modified[0] = new SimpleDateFormat(StringConstants.timestampPattern, Locale.ENGLISH)
                            .parse(json.getString("modified"));
                } catch (ParseException e) {
                    modified[0] = null;
                }
            }
            final String data = json.optString("data", null);
            return data == null || data.trim().isEmpty() ? null : data.trim();
        } finally {
            for (File part : parts) {
                if (part != null) {
                    part.delete();
                }
            }
        }
    }

    /** A binary plan: an optional "fpc" block of named files, then the deflated plan XML. */
    private static String readBinary(Context context, DataInputStream in, int first, Set<String> images,
                                     ShareProjectTask.CancelCheck cancel) throws IOException {
        final ByteArrayOutputStream plan = new ByteArrayOutputStream();
        plan.write(first);
        if (first == 'f') {
            final int p = in.read();
            final int c = in.read();
            if (p == 'p' && c == 'c') {
                in.readInt(); // version
                final int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    final byte[] name = new byte[in.readShort()];
                    in.readFully(name);
                    final File part = copyPart(context, in, in.readInt());
                    storeImage(context, new String(name, StandardCharsets.UTF_8), part, images);
                    if (part != null) {
                        part.delete();
                    }
                    if (cancel != null && cancel.isCancelled()) {
                        return null;
                    }
                }
                plan.reset();
            } else {
                plan.write(p);
                plan.write(c);
            }
        }
        StreamUtils.copy(in, plan);
        return plan.size() == 0 ? null : Base64.encodeToString(plan.toByteArray(), Base64.NO_WRAP);
    }

    /** Copies length bytes into a temporary file, or skips them without a context (null). */
    private static File copyPart(Context context, DataInputStream in, long length) throws IOException {
        if (context == null) {
            long left = length;
            while (left > 0) {
                final long skipped = in.skip(left);
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        throw new IOException("Truncated attachment");
                    }
                    left--;
                } else {
                    left -= skipped;
                }
            }
            return null;
        }
        final File part = File.createTempFile("import", ".part", context.getCacheDir());
        final OutputStream out = new FileOutputStream(part);
        try {
            StreamUtils.copy(in, out, length);
        } finally {
            out.close();
        }
        return part;
    }

    /**
     * Moves an attached file to the image folder under its name. Only plain file names are taken;
     * an existing image of the same size is kept.
     */
    private static void storeImage(Context context, String name, File part, Set<String> images) throws IOException {
        if (context == null || part == null || name == null) {
            return;
        }
        final String baseName = new File(name).getName();
        if (baseName.isEmpty() || !baseName.equals(name) || ".".equals(baseName) || "..".equals(baseName)) {
            return;
        }
        final File target = Storage.getImageFile(context, baseName);
        if (!target.exists() || target.length() != part.length()) {
            final File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            final InputStream input = new FileInputStream(part);
            try {
                final OutputStream output = new FileOutputStream(target);
                try {
                    StreamUtils.copy(input, output);
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        }
        if (images != null) {
            images.add(baseName);
        }
    }

    /** Reads the file, adds the project to the database and opens it. */
    private static class ImportTask extends ProgressTask {
        /** Images only: nothing to open. */
        private static final long NO_PROJECT = 0;
        private static final long FAILED = -1;

        ImportTask(Activity activity) {
            super(activity, "Importing project...", true, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final Activity activity = getActivity();
            if (activity == null) {
                return FAILED;
            }
            DataInputStream in = null;
            try {
                final InputStream stream = activity.getContentResolver().openInputStream((Uri) params[0]);
                if (stream == null) {
                    return FAILED;
                }
                in = new DataInputStream(stream);
                final Date[] modified = new Date[1];
                final Set<String> images = new java.util.HashSet<>();
                final String data = readProjectXml(activity, in, modified, images, null);
                if (data == null) {
                    return images.isEmpty() ? FAILED : NO_PROJECT;
                }
                final PlanDatabase db = PlanDatabase.getInstance().open(activity);
                try {
                    return db.importPlan(data, modified[0] == null ? new Date() : modified[0], new Bounds());
                } finally {
                    PlanDatabase.getInstance().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return FAILED;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onResult(Object result, Activity activity) {
            if (activity == null) {
                return;
            }
            final long id = (Long) result;
            if (id > 0) {
                activity.startActivity(new Intent(activity, PlanMieszkaniaActivity.class).putExtra("projectId", id));
            } else if (id == FAILED) {
                Toast.makeText(activity, R.string.error_opening_file, Toast.LENGTH_LONG).show();
            }
            activity.finish();
        }
    }
}
