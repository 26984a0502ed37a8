/*
 * Serves API requests whose project files come in and go out as ClipData content URIs. process
 * checks the action and requestId. For create and open it prepares a cache file and passes it to
 * ApiActivity.VersionCheckTask; for export it starts ClipDataExportTask. On a background thread
 * the task copies each incoming URI to a numbered cache file, then loads each project, renders it
 * to PNG and JSON and saves it. It returns four ClipData items per project with read-URI
 * permission. Failures share a one-element error array and end the activity through
 * finishWithError.
 */
package com.ml.planik.android.activity.api;

import app.math.PurchaseManager;

import app.helpers.PrefsStore;
import app.helpers.FileShare;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.ml.planik.android.activity.collision.keys.PropertyKeys;
import com.ml.planik.android.activity.list.ListActivity;

import app.tools.FloorplanLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.collision.Project;
import app.collision.Bounds;

import app.project.source.ActivityHost;

import export.ImageRenderer;

import app.strings2.AppStrings;

class ClipDataExportHandler extends ApiIntentHandler {
    ClipDataExportHandler(Intent intent, ApiActivity activity) {
        super(intent, activity);
    }

    @Override
    boolean requiresPremium() {
        return false;
    }

    @Override
    public void handleIntent(Intent intent) {
        new ClipDataExportTask(intent, activity).execute();
    }

    @Override
    public void process() {
        // Before any action runs, the polygon product key is redeemed if that feature is not yet
        // enabled.
        final PurchaseManager settings = PurchaseManager.getInstance(PrefsStore.getInstance(activity));
        if (!settings.isPolygonEnabled()) {
            settings.redeemCoupons(PurchaseManager.Product.POLYGON.key, "-", true, false);
        }
        // An action that matches none of the three branches falls through, and process returns
        // without finishing the activity.
        String action = intent.getAction();
        final String requestId = intent.getStringExtra("requestId");
        // Both values are required; if either is missing the activity finishes at once, with both
        // values in the message.
        if (action == null || requestId == null) {
            activity.finishWithError("Missing action or requestId: " + action
                    + AppStrings.listSeparator + requestId);
            return;
        }
        ActivityHost.ProjectRequest project = new ActivityHost.ProjectRequest(intent);
        // create assigns a cache file, saves a fresh project from ListActivity.createProject into
        // it, then runs the version check on that file.
        if (action.equals(PropertyKeys.createAction)) {
            project.assignCacheFile(activity, null);
            project.saveTo(activity, ListActivity.createProject(activity, 0));
            new ApiActivity.VersionCheckTask(project, activity).execute();
        } else if (action.equals("net.floorplancreator.action.open")) {
            project.assignCacheFile(activity, null);
            String[] a = new String[1];
            // open requires exactly one clip item, copied into the cache file; on failure a[0]
            // holds the reason shown to the caller.
            if (copyClipDataToFile(activity, intent, project.getPath(), a)) {
                // Copied file exists => Check version
                new ApiActivity.VersionCheckTask(project, activity).execute();
            } else {
                activity.finishWithError(a[0]);
            }
        } else if (action.equals("net.floorplancreator.action.export")) {
            // Export all projects in ClipData as ClipData
            activity.showLoading("Exporting...");
            new ClipDataExportTask(intent, activity).execute();
        }
    }

    /**
     * Export multiple projects from ClipData to a new ClipData result
     */
    private static class ClipDataExportTask extends AsyncTask<Void, Integer, ClipData> {
        private final PurchaseManager settings;
        /**
         * Projects to export, in order. The constructor fills this only when the intent has no
         * ClipData; otherwise exportClipData appends one entry per copied URI.
         */
        private final List<ActivityHost.ProjectRequest> exportedProjects = new ArrayList<>();
        /**
         * One source URI per clip item, in clip order.
         */
        private final List<Uri> uris = new ArrayList<>();
        /**
         * Single shared error slot. copyUriToFile and exportItem fill it on the background thread,
         * and deliverClipData reads it on the main thread.
         */
        private final String[] errors = new String[1];
        /**
         * Held weakly so a running task does not keep a closed activity alive; each step checks it
         * again for null.
         */
        private final WeakReference<ApiActivity> activityRef;

        private ClipDataExportTask(Intent intent, ApiActivity activity) {
            // Without ClipData the intent itself describes the single project, and the uris list
            // stays empty.
            if (intent.getClipData() == null) {
                exportedProjects.add(new ActivityHost.ProjectRequest(intent));
            } else {
                ClipData clip = intent.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
            settings = PurchaseManager.getInstance(PrefsStore.getInstance(activity));
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Adds four items tagged with idx: the title, the project file URI, the PNG URI and the
         * JSON URI. It returns false with a reason when restoreAttachments reports a newer
         * version, when parsing fails, or when rendering or saving throws.
         */
        private boolean exportItem(ApiActivity activity, int idx, ActivityHost.ProjectRequest project,
                                          List<ClipData.Item> items, String[] error) {
            Set<String> ids = new HashSet<>();
            if (project.restoreAttachments(activity, ids)) {
                error[0] = "Newer version detected";
                return false;
            }
            Project data = new Project();
            if (!FloorplanLoader.parseStream(project.openStream(), data, new Bounds())) {
                error[0] = "Error loading project: " + project.getPath();
                return false;
            }
            try {
                String triPoint = project.getDirectory();
                // The file extension is appended directly to the string from getDirectory; no
                // separator is added here.
                File pngFile = new File(triPoint + "png");
                // The full IMAGE format needs either purchases or paid access; otherwise the image
                // is rendered as IMAGE_FREE.
                ImageRenderer.ExportFormat pngFormat =
                        settings.hasPurchases() || settings.hasPaidAccess() ?
                                ImageRenderer.ExportFormat.IMAGE : ImageRenderer.ExportFormat.IMAGE_FREE;
                ImageRenderer.render(data, activity, pngFormat, settings, pngFile);

                File jsonFile = new File(triPoint + "json");
                ImageRenderer.render(data, activity, ImageRenderer.ExportFormat.JSON, settings, jsonFile);

                // The save comes after both renders, so an exception in either render skips the
                // save.
                project.saveWithAttachments(activity, data, ids);
                items.add(new ClipData.Item("name" + idx, data.getTitle(), null, null));
                // FileShare.getUriForFile turns each local path into a content URI that the caller
                // can be granted read access to.
                items.add(new ClipData.Item("drawing_fpc" + idx, null, FileShare.getUriForFile(new File(project.getPath()), activity)));
                items.add(new ClipData.Item("drawing_png" + idx, null, FileShare.getUriForFile(new File(pngFile.getAbsolutePath()), activity)));
                items.add(new ClipData.Item("measurements_json" + idx, null, FileShare.getUriForFile(new File(jsonFile.getAbsolutePath()), activity)));
            } catch (Exception e) {
                e.printStackTrace();
                error[0] = "Export failed: " + project.getPath();
                return false;
            }
            return true;
        }

        @Override
        protected ClipData doInBackground(Void... voids) {
            return exportClipData();
        }

        /**
         * Runs on the background thread in two passes: copy every URI, then export every project.
         * The first failure in either pass returns null and leaves the reason in errors[0], and no
         * later item is processed.
         */
        protected ClipData exportClipData() {
            ApiActivity activity = activityRef.get();
            if (activity == null) {
                errors[0] = "Activity closed";
                return null;
            }
            String requestId = activity.getIntent().getStringExtra("requestId");
            String taskId = activity.getIntent().getStringExtra("taskId");
            for (Uri uri : uris) {
                ActivityHost.ProjectRequest item = new ActivityHost.ProjectRequest(null, requestId, taskId);
                // The cache name is the current number of copied projects, so URIs in clip order
                // get the names 0, 1, 2, and so on.
                item.assignCacheFile(activity, String.valueOf(exportedProjects.size()));
                if (copyUriToFile(activity, uri, item.getPath(), errors)) {
                    exportedProjects.add(item); // only export items that could be copied
                } else {
                    return null;
                }
            }
            // One list is reused for each project and cleared before each export.
            List<ClipData.Item> items = new ArrayList<>(4);
            ClipData result = null;
            for (int i = 0, exportedProjectsSize = exportedProjects.size(); i < exportedProjectsSize; i++) {
                ActivityHost.ProjectRequest project = exportedProjects.get(i);
                items.clear();
                if (!exportItem(activity, i, project, items, errors)) {
                    return null;
                }
                for (ClipData.Item item : items) {
                    // A ClipData cannot exist without an item, so the first item creates it with a
                    // generic octet-stream description and every later item is appended.
                    if (result == null) {
                        result = new ClipData(new ClipDescription("", new String[]{"application/octet-stream"}), item);
                    } else {
                        result.addItem(item);
                    }
                }
                // Integer percent of projects done; with 3 projects it reports 33, 66, then 100.
                publishProgress((i + 1) * 100 / exportedProjects.size());
            }
            return result;
        }

        @Override
        protected void onPostExecute(ClipData clip) {
            deliverClipData(clip);
        }

        /**
         * Runs on the main thread and does nothing if the activity is gone. A null clip finishes
         * with errors[0]. Otherwise the result echoes requestId and taskId from the activity's
         * intent and grants read access to the clip URIs.
         */
        protected void deliverClipData(ClipData clip) {
            ApiActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (clip == null) {
                activity.finishWithError(errors[0]);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("requestId", activity.getIntent().getStringExtra("requestId"));
                resultIntent.putExtra("taskId", activity.getIntent().getStringExtra("taskId"));
                resultIntent.setClipData(clip);
                resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.finishWithResult(resultIntent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] progress) {
            reportProgress(progress);
        }

        /**
         * progress[0] is the single percent value that exportClipData publishes.
         */
        protected void reportProgress(Integer[] progress) {
            ApiActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgress(progress[0]);
            }
        }
    }
}
