/*
 * Merges entries from a deflated user library file into the user library database on a background
 * thread, skipping entries already present and stopping once the free slots are used up.
 * importLibrary loads the existing entries into a set of EntryKey. A SAX parse with
 * LibraryXmlHandler then feeds each entry to an inline listener, which renders a thumbnail and
 * stores the entry. The numeric result goes through onPostExecute to showResult, which chooses a
 * toast, a listener call or the purchase prompt. The activity is held weakly, while the
 * ImportListener is held strongly.
 */
package com.ml.planik.android.activity.userlib;

import app.collision.Bounds;
import app.collision.Project;
import app.helpers.PlanDatabase;
import app.math.MathUtil;
import app.tools.FloorplanLoader;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.PlanThumbnail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParserFactory;

final class ImportTask extends AsyncTask<Intent, Void, Integer> {

    interface ImportListener {
        void onLibraryChanged();
    }

    /**
     * Helper class with the information used to determine duplicates.
     */
    private final static class EntryKey {
        /**
         * Two keys match when both contents are blank, or when the contents are equal and the
         * titles are either both blank or equal; the tag is stored but never compared.
         */
        private final String content, title, tag;
        private final int hash;

        /**
         * Creates a key using the current item from the given cursor.
         */
        private EntryKey(Cursor from) {
            this(from.getString(0), from.getString(1), from.getString(2));
        }

        private EntryKey(String content, String title, String tag) {
            this.content = content;
            this.title = title;
            this.tag = tag;
            // The hash is content.hashCode() * 37 + title.hashCode(), with null counted as 0.
            hash = (content == null ? 0 : content.hashCode())* 37 + (title == null ? 0 : title.hashCode());
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EntryKey)) {
                return false;
            }
            EntryKey o2 = (EntryKey) o;
            if (MathUtil.isBlank(content)) {
                return MathUtil.isBlank(o2.content);
            } else if (!content.equals(o2.content)) {
                return false;
            } else if (MathUtil.isBlank(title)) {
                return MathUtil.isBlank(o2.title);
            } else {
                return title.equals(o2.title);
            }
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    private final WeakReference<Activity> activityRef;
    /**
     * Set when the file declares a format newer than 150; it forces result 1 no matter how many
     * entries were added.
     */
    private boolean changed;
    private final ImportListener listener;
    /**
     * Counts down once per new entry from getFreeSlots and may go below zero; a negative value
     * after parsing means at least one entry was dropped.
     */
    private int remainingSlots;

    /**
     * Sets up a new import task.
     *
     * @param listener to be notified when the library has changed
     * @param activity to be controlled
     */
    ImportTask(ImportListener listener, Activity activity) {
        this.listener = listener;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Does the actual importing of a user library file.
     *
     * @return 0 if import was successful, 1 if the file was written by a newer version, 2 if import has failed (file open failed), 3 if no free slots remaining
     */
    protected Integer importLibrary(Intent... params) {
        // Load the current library contents and compare with those
        // in the imported file. Only import new items
        final Activity activity = activityRef.get();
        if (activity == null) {
            return 2;
        }
        InflaterInputStream in = null;
        final PlanDatabase database = PlanDatabase.getInstance();
        // Overwritten after a successful parse; each early exit returns 2 directly.
        Integer result = 1;
        try {
            // Set up the duplicate-store
            final Set<EntryKey> existing = new HashSet<EntryKey>();
            // Rows are read as (content, title, tag) from columns 0 to 2, the same layout
            // ExportTask writes out.
            Cursor c = database.openDatabase(activity).queryUserLibraryTags();
            while (c.moveToNext()) {
                existing.add(new EntryKey(c));
            }
            c.close();
            remainingSlots = UserLibActivity.getFreeSlots(activity);

            LibraryXmlHandler.EntryListener listener = new LibraryXmlHandler.EntryListener() {
                @Override
                public void onEntry(String title, String tag, String content) {
                    EntryKey key = new EntryKey(content, title, tag);
                    if (!existing.contains(key)) {
                        // If import exceeds number of free slots
                        if (remainingSlots-- <= 0) {
                            return;
                        }
                        // Need to convert back to a project.
                        Project project = new Project();
                        // The stored XML is parsed into a throwaway Project only so PlanThumbnail
                        // can render its thumbnail.
                        FloorplanLoader.loadLevel(new ByteArrayInputStream(content.getBytes()), project, new Bounds());
                        String thumbnail = PlanThumbnail.encode(project, activity);
                        database.addUserLibrary(content, title, thumbnail);
                        // Adding the key after storing also skips repeats within the same file.
                        existing.add(key);
                    }
                }

                @Override
                public void onVersion(int version) {
                    // The file was written by a newer version
                    ImportTask.this.changed = true;
                }
            };

            // Where to get the data from
            String file = params[0].getStringExtra("file");
            // A "file" extra, a filesystem path, takes precedence over the intent's data Uri; with
            // neither, the import fails with 2.
            if (file != null) {
                in = new InflaterInputStream(new FileInputStream(file));
            } else {
                Uri uri = params[0].getData();
                if (uri != null) {
                    in = new InflaterInputStream(activity.getContentResolver()
                            .openInputStream(uri));
                } else {
                    return 2;
                }
            }

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            javax.xml.parsers.SAXParser parser = parserFactory.newSAXParser();

            parser.parse(in, new LibraryXmlHandler(listener));
            // A newer format gives 1, otherwise dropped entries give 3, otherwise 0.
            result = changed ? 1 : (remainingSlots < 0 ? 3 : 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        } finally {
            // The database and the stream are closed on every path, including the early return for
            // a missing source.
            database.close();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    protected void showResult(Integer result) {
        Activity activity = activityRef.get();
        // 0 is also returned when every entry was already present, so the success toast shows even
        // if nothing was added.
        if (result == 0) {
            listener.onLibraryChanged();
            if (activity != null) {
                Toast.makeText(activity, R.string.userlib_import_success,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (result == 1) {
            if (activity != null) {
                Toast.makeText(activity, R.string.userlib_import_duplicate,
                        Toast.LENGTH_LONG).show();
            }
        } else if (result == 3) {
            // Some entries were stored before the slots ran out, so the list is refreshed before
            // the purchase prompt appears.
            listener.onLibraryChanged();
            if (activity != null) {
                UserLibActivity.showPurchasePrompt(activity);
            }
        } else if (result == 2) {
            if (activity != null) {
                Toast.makeText(activity, R.string.userlib_import_failed,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected Integer doInBackground(Intent... params) {
        return importLibrary(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }
}
