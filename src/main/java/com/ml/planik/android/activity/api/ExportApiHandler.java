/*
 * Serves API requests that name projects by file path and returns results as intent extras; this
 * handler requires premium. process checks the action and requestId and then dispatches. new
 * creates a project and continues into open, which checks that the file exists and starts the
 * version check. export runs MultiProjectExportTask over a list of paths. The task loads each
 * path, renders PNG and JSON beside it, saves it, and records a map of output names to paths. The
 * first failure returns a message that ends the activity; a null return means success.
 */
package com.ml.planik.android.activity.api;

import app.math.PurchaseManager;

import app.helpers.PrefsStore;

import app.project.source.ActivityHost;

import export.ImageRenderer;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;
import com.ml.planik.android.activity.list.ListActivity;

import app.constants2.AppConstants;

import app.tools.FloorplanLoader;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.collision.Project;
import app.collision.Bounds;

import app.extras.IntentExtras;

class ExportApiHandler extends ApiIntentHandler {
    ExportApiHandler(Intent intent, ApiActivity activity) {
        super(intent, activity);
    }

    @Override
    boolean requiresPremium() {
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        new MultiProjectExportTask(intent, activity, true).execute();
    }

    @Override
    public void process() {
        // Same as the other handlers: if the polygon feature is not enabled, its product key is
        // redeemed first.
        final PurchaseManager settings = PurchaseManager.getInstance(PrefsStore.getInstance(activity));
        if (!settings.isPolygonEnabled()) {
            settings.redeemCoupons(PurchaseManager.Product.POLYGON.key, "-", true, false);
        }
        String apiAction = intent.getAction();
        String requestId = intent.getStringExtra("requestId");
        if (apiAction == null || requestId == null) {
            activity.finishWithError(
                    "Missing action or requestId: " + apiAction + ", " + requestId);
            return;
        }
        ActivityHost.ProjectRequest project = new ActivityHost.ProjectRequest(intent);
        // The switch has no default, so an unknown action returns without finishing the activity.
        switch (apiAction) {
            // There is no break here. After the new project is saved, control falls into the open
            // case, which runs the same existence and version checks on it.
            case "net.floorplancreator.action.new":
                project.assignCacheFile(null, null);
                project.saveTo(activity, ListActivity.createProject(activity, 0));
                // Single project handled same
            case "net.floorplancreator.action.open":
                // Check provided file and version
                File f = new File(project.getPath());
                // A path that does not exist ends the request with the error text held in the
                // imported constant.
                if (!f.exists()) {
                    activity.finishWithError(GrQSrpWLMxzMGW.btVvxG);
                    return;
                }
                new ApiActivity.VersionCheckTask(project, activity).execute();
                break;
            case "net.floorplancreator.action.export":
                // multi project handling
                activity.showLoading("Exporting...");
                new MultiProjectExportTask(intent, activity, false).execute();
                break;
        }
    }

    /**
     * Can export multiple projects and a result
     */
    private static class MultiProjectExportTask extends AsyncTask<Void, Integer, String> {
        /**
         * In single mode this holds only the "path" extra; otherwise it is the "paths" string list
         * from the intent.
         */
        private final List<String> paths;
        private final String taskId;
        private final String requestId;
        private final boolean singleProject;
        private final PurchaseManager settings;
        /**
         * One map per exported project, in path order; deliverResult reads it after the task
         * completes.
         */
        private final List<Map<String, String>> results = new ArrayList<>();
        private final WeakReference<ApiActivity> activityRef;

        private MultiProjectExportTask(Intent intent, ApiActivity activity, boolean singleProject) {
            this.singleProject = singleProject;
            requestId = intent.getStringExtra("requestId");
            taskId = intent.getStringExtra("taskId");
            if (singleProject) {
                paths = new ArrayList<>(1);
                paths.add(intent.getStringExtra("path"));
            } else {
                paths = intent.getStringArrayListExtra("paths");
            }
            settings = PurchaseManager.getInstance(PrefsStore.getInstance(activity));
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return exportProjects();
        }

        /**
         * Returns null on success or an error message otherwise. It stops at the first failing
         * path, and projects exported before that stay saved.
         */
        protected String exportProjects() {
            ApiActivity activity = activityRef.get();
            if (activity == null) {
                return "Activity closed";
            }
            for (int i = 0; i < paths.size(); i++) {
                String p = paths.get(i);
                ActivityHost.ProjectRequest project = new ActivityHost.ProjectRequest(p, requestId, taskId);

                Set<String> ids = new HashSet<>();
                // restoreAttachments returning true means the file comes from a newer version, and
                // it is not exported.
                if (project.restoreAttachments(activity, ids)) {
                    return "Newer version detected";
                }
                Project data = new Project();
                if (!FloorplanLoader.parseStream(project.openStream(), data, new Bounds())) {
                    return "Error loading project: " + p;
                }
                try {
                    String triPoint = project.getDirectory();
                    File pngFile = new File(triPoint + "png");
                    ImageRenderer.ExportFormat pngFormat =
                            settings.hasPurchases() || settings.hasPaidAccess() ?
                                    ImageRenderer.ExportFormat.IMAGE : ImageRenderer.ExportFormat.IMAGE_FREE;
                    ImageRenderer.render(data, activity, pngFormat, settings, pngFile);

                    // The JSON file takes its extension from AppConstants.jsonType, while the PNG
                    // uses a literal extension.
                    File jsonFile = new File(triPoint + AppConstants.jsonType);
                    ImageRenderer.render(data, activity, ImageRenderer.ExportFormat.JSON, settings, jsonFile);

                    project.saveWithAttachments(activity, data, ids);
                    Map<String, String> itemMap = new HashMap<>();
                    itemMap.put("name", data.getTitle());
                    // The project path is stored under IntentExtras.projectPathKey; the other keys
                    // are literal strings.
                    itemMap.put(IntentExtras.projectPathKey, project.getPath());
                    itemMap.put("drawing_png", pngFile.getAbsolutePath());
                    itemMap.put("measurements_json", jsonFile.getAbsolutePath());
                    results.add(itemMap);

                    // Progress is published only after a project fully succeeds; with 4 paths it
                    // reports 25, 50, 75, then 100.
                    publishProgress((i + 1) * 100 / paths.size());
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Export failed: " + p;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            deliverResult(msg);
        }

        @Override
        protected void onProgressUpdate(Integer[] progress) {
            reportProgress(progress);
        }

        protected void reportProgress(Integer[] progress) {
            ApiActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgress(progress[0]);
            }
        }

        /**
         * In single mode four fields from the first map are copied into separate extras. Otherwise
         * the whole list goes under "result" as a Serializable; ArrayList and HashMap both
         * implement Serializable.
         */
        protected void deliverResult(String msg) {
            ApiActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg != null) {
                activity.finishWithError(msg);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("requestId", activity.getIntent().getStringExtra("requestId"));
                resultIntent.putExtra("taskId", activity.getIntent().getStringExtra("taskId"));
                if (singleProject) {
                    // On success in single mode exactly one path was processed, so index 0 exists.
                    Map<String, String> r = results.get(0);
                    resultIntent.putExtra("name", r.get("name"));
                    resultIntent.putExtra("drawing_fpc", r.get("drawing_fpc"));
                    resultIntent.putExtra("drawing_png", r.get("drawing_png"));
                    resultIntent.putExtra("measurements_json", r.get("measurements_json"));
                } else {
                    resultIntent.putExtra("result", (Serializable) results);
                }
                activity.finishWithResult(resultIntent);
            }
        }
    }
}
