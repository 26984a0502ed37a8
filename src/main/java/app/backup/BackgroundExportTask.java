/*
 * Scans every stored plan for texture-rectangle shapes, keeps the texture ids whose files exist
 * and are non-empty, and writes those files into one archive. The archive goes either to a
 * caller-chosen Uri or to a new export file that is then offered for sharing. forEachTexture
 * decodes and inflates each plan row and streams it through a SAX handler that hands matching ids
 * to a TextureVisitor, which also decides whether the scan goes on. exportInBackground leaves its
 * outcome in resultCode and exportFile, and showResult reads them afterwards to pick a toast or
 * start the share intent. Progress uses the first half of the bar for the scan and the second half
 * for the write, then applies scale and offset.
 */
package app.backup;

import app.helpers.FileShare;
import app.helpers.ProgressTask;
import app.helpers.PlanDatabase;
import app.helpers.Storage;
import app.drawing.Resources2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.collision.strings.PropertyKeys;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Task backgrounds textures export. */
public class BackgroundExportTask extends ProgressTask {
    /**
     * Callbacks for forEachTexture: shouldContinue gets a 0–100 percentage before each row and
     * stops the scan when it returns false; onTexture gets the texture attribute of each matching
     * shape, which may repeat across plans.
     */
    public interface TextureVisitor {
        boolean shouldContinue(int progress);
        void onTexture(String id);
    }
    /**
     * Outcome read by showResult: 0 success, 1 write failure, 2 no existing textures, 3 missing
     * storage permission; it stays 0 when the activity is gone or no export file can be created,
     * where cancelled is set instead.
     */
    private int resultCode;
    /**
     * Set by onDialogCancelled and by exportInBackground on aborts; both progress callbacks poll
     * it to stop scanning or writing, and showResult uses it to suppress the error toast.
     */
    private boolean cancelled = false;
    private final Uri outputUri;
    /**
     * Map this task's own progress into a slice of a larger bar: shown value = local * scale +
     * offset.
     */
    private final float offset, scale;
    /**
     * Last published value, kept so a dialog created later starts at the current position.
     */
    private int progress;
    private File exportFile;

    public BackgroundExportTask(Activity activity, Uri uri, float offset, float scale) {
        super(activity, "Exporting...", false, true);
        this.outputUri = uri;
        this.offset = offset;
        this.scale = scale;
    }

    /**
     * Opens the database, walks every model row, decodes column 0 with Resources2.codec, inflates
     * it and SAX-parses the result, so onTexture runs synchronously during each parse. A row that
     * fails to decode or parse is logged and skipped, so one bad plan does not stop the scan. If
     * no parser can be created, nothing is opened and the visitor is never called.
     */
    public static void forEachTexture(Context ctx, final TextureVisitor visitor) {
        SAXParser parser;
        try {
            parser = SAXParserFactory.newInstance().newSAXParser();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                if ("shape".equals(qName) && "textureRect".equals(atts.getValue("shape"))) {
                    visitor.onTexture(atts.getValue(PropertyKeys.textureAttribute));
                }
            }
        };
        PlanDatabase db = PlanDatabase.getInstance();
        db.open(ctx);
        Cursor c = db.queryModels();
        int total = c.getCount();
        if (total > 0) {
            // shouldContinue is evaluated before moveToNext, so with 4 rows it sees 0, 25, 50 and
            // 75 for the rows and a final 100 before the loop ends; the total > 0 guard avoids
            // dividing by zero.
            for (int i = 0; visitor.shouldContinue(i * 100 / total)
                    && c.moveToNext(); i++) {
                InflaterInputStream in = null;
                try {
                    in = new InflaterInputStream(new ByteArrayInputStream(
                            Resources2.codec.decode(c.getString(0))));
                    // One parser and handler are reused for every row; each parse finishes before
                    // the next row is read.
                    parser.parse(in, handler);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
        c.close();
        db.close();
    }

    @Override
    protected void onResult(Object result, Activity activity) {
        showResult((Intent) result, activity);
    }

    @Override
    protected void onDialogCancelled() {
        cancelled = true;
    }

    @Override
    protected void onDialogCreated(ProgressDialog progressDialog) {
        // Restores the last stored progress on a newly created dialog.
        progressDialog.setProgress(progress);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return exportInBackground((Void[]) params);
    }

    /**
     * First collects distinct ids through forEachTexture; the HashSet drops repeats across plans.
     * It then streams the matching files through ShareProjectTask.writeAttachments and, when flags
     * come back, appends {"images": flags} after them. A share intent is returned only when
     * writing a new export file; with an output Uri it returns null.
     */
    protected Intent exportInBackground(Void... arg0) {
        final Set<String> names = new HashSet<String>();
        Activity activity = getActivity();
        if (activity == null) {
            cancelled = true;
            return null;
        } else if (!Storage.hasStoragePermission(activity)) {
            resultCode = 3;
            return null;
        }
        forEachTexture(activity, new TextureVisitor() {
            @Override
            public boolean shouldContinue(int progress) {
                // progress / 2 is integer division that squeezes the scan into 0–50: progress 75
                // with scale 1 and offset 0 publishes 37.
                publishProgress(new Integer[]{(int) (progress / 2 * scale + offset)});
                return !cancelled;
            }
            @Override
            public void onTexture(String id) {
                File file = Storage.resolveFile(activity, id);
                // Ids without a resolvable, non-empty file are dropped, so only real images reach
                // the archive.
                if (file != null && file.exists() && file.length() > 0) {
                    names.add(id);
                }
            }
        });

        if (names.isEmpty()) {
            resultCode = 2;
            return null;
        }

        DataOutputStream dos = null;
        try {
            OutputStream os;
            if (outputUri == null) {
                exportFile = FileShare.getExportFile(activity, "backgrounds.fpc");
                if (exportFile == null) {
                    cancelled = true;
                    return null;
                }
                os = new FileOutputStream(exportFile);
            } else {
                os = activity.getContentResolver().openOutputStream(outputUri);
            }
            dos = new DataOutputStream(os);
            JSONArray flags = ShareProjectTask.writeAttachments(activity, names, dos, new ShareProjectTask.CancelCheck() {
                int step = 1;
                @Override
                public boolean isCancelled() {
                    // Each call advances step: with 4 names the first four calls publish 62, 75,
                    // 87 and 100 before scale and offset are applied.
                    publishProgress(new Integer[]{(int) ((50 * (step++) / names.size() + 50)
                            * scale + offset)});
                    return cancelled;
                }
            });
            if (flags != null) {
                JSONObject extra = new JSONObject();
                extra.put("images", flags);
                // Written straight after the attachments with no length prefix, encoded in the
                // platform default charset.
                dos.write(extra.toString().getBytes());
                dos.flush();
            }
            resultCode = 0;
        } catch (final Exception e) {
            e.printStackTrace();
            resultCode = 1;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = null;
        // On cancel or failure a partly written export file is deleted and null is returned, so
        // nothing gets shared.
        if (cancelled || resultCode != 0) {
            // No export
            if (exportFile != null) {
                exportFile.delete();
                exportFile = null;
                return null;
            }
        }
        if (outputUri == null) {
            // Share
            intent = FileShare.createShareIntent(exportFile,
                    "application/octet-stream", activity, "Share backgrounds...");
        }
        return intent;
    }

    /**
     * Picks feedback from resultCode: a saved-path toast, the share chooser, or an error toast. A
     * cancelled run with resultCode 1 shows nothing.
     */
    protected void showResult(Intent result, Activity activity) {
        if (activity == null) {
            return;
        }
        if (resultCode == 0) {
            if (result == null) {
                if (exportFile != null) {
                    Toast.makeText(activity, "Saved to " + exportFile.getPath(), Toast.LENGTH_SHORT).show();
                }
            } else
                try {
                    activity.startActivity(result);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, R.string.toast_no_share_target_available,
                            Toast.LENGTH_LONG).show();
                }
        } else if (resultCode == 2) {
            Toast.makeText(activity, "No backgrounds to export",
                    Toast.LENGTH_LONG).show();
        } else if (resultCode == 3) {
            Toast.makeText(activity, "Missing permission to access images",
                    Toast.LENGTH_LONG).show();
        } else if (!cancelled) {
            Toast.makeText(activity, "Problem exporting backgrounds",
                    Toast.LENGTH_LONG).show();
        }
    }

    protected void updateProgress(Integer... progresses) {
        // Stored even without a dialog so onDialogCreated can restore it later.
        progress = progresses[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Integer[]) values);
    }

}
