/*
 * Lets create and open requests through only after a license check for the given customer id,
 * instead of using the premium flag. process requires a UserId. It reuses the license answer
 * cached in the default shared preferences unless that answer is missing, is "ko", or is older
 * than 365 days. In those cases LicenseCheckTask sends the customer and user id as JSON to the
 * server and stores the answer. After the check, handleAction creates or opens a project cache
 * file and starts the version check. Separately, handleIntent exports a project as one PNG per
 * level plus JSON metadata, returned as ClipData.
 */
package com.ml.planik.android.activity.api;

import constants.strings.ConstantStrings;

import app.math.MathUtil;
import app.math.PurchaseManager;

import app.helpers.PrefsStore;
import app.helpers.FileShare;

import app.backup.ServerConnection;

import app.project.source.ActivityHost;

import app.report.BuildingJsonExporter;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ml.planik.android.activity.list.ListActivity;

import app.tools.FloorplanLoader;

import export.ImageRenderer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.collision.Level;
import app.collision.Project;
import app.collision.Bounds;

import org.json.JSONObject;

class LicenseCheckHandler extends ApiIntentHandler {
    /**
     * Sent as "customer" in the license request, and appended to ConstantStrings.customerPrefix
     * when the answer is redeemed.
     */
    private final String customerId;

    LicenseCheckHandler(Intent intent, ApiActivity activity, String customerId) {
        super(intent, activity);
        this.customerId = customerId;
    }

    @Override
    boolean requiresPremium() {
        // handles premium on its own
        return false;
    }

    @Override
    public void onProgress(long progress) {
    }

    @Override
    public void process() {
        // Does a background license check if this customer is allowed to do this
        String userId = intent.getStringExtra("UserId");
        if (MathUtil.isBlank(userId)) {
            activity.finishWithError("Missing UserId value");
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String gpLic = prefs.getString("gpLic", null);
        // A new check runs if the answer is "ko" in any case, is absent, or its date plus 365 days
        // is before now. For example, a date saved 366 days ago triggers a check; a missing date
        // defaults to 0 and always triggers one.
        if ("ko".equalsIgnoreCase(gpLic)
                || gpLic == null
                || prefs.getLong("gpLicDate", 0) + 365L * 24 * 3600 * 1000 < new Date().getTime()) {
            // if license check was ok then dont bother me again for another 365 Day (24 * 3600 * 1000)
            new LicenseCheckTask(this).execute(userId);
        } else {
            handleAction();
        }
    }

    /**
     * Request a license token from the partner service
     */
    private static class LicenseCheckTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the handler weakly, not the activity, so the task can reach both customerId and
         * activity through it.
         */
        private final WeakReference<LicenseCheckHandler> handlerRef;

        private LicenseCheckTask(LicenseCheckHandler handler) {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        protected String doInBackground(String... userIds) {
            return requestLicense(userIds);
        }

        /**
         * Posts the customer id and the UserId (sent as "email") through ServerConnection and
         * returns the raw response. A missing handler or any exception gives null.
         */
        protected String requestLicense(String... userIds) {
            try {
                LicenseCheckHandler handler = handlerRef.get();
                if (handler == null) {
                    return null;
                }
                JSONObject json = new JSONObject();
                json.put("customer", handler.customerId);
                json.put("email", userIds[0]);
                ServerConnection connection = new ServerConnection("partner", handler.activity);
                connection.writeString(json.toString());
                return connection.readResponse();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            applyLicense(result);
        }

        /**
         * Runs on the main thread. A non-null answer is stored as gpLic and redeemed as coupons.
         * gpLicDate is refreshed only when at least one coupon is returned, so otherwise the next
         * process checks again.
         */
        protected void applyLicense(String result) {
            LicenseCheckHandler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(handler.activity);
            SharedPreferences.Editor editor = prefs.edit();
            if (result != null) {
                editor.putString("gpLic", result);
                PurchaseManager purchaseManager = PurchaseManager.getInstance(PrefsStore.fromPreferences(prefs));
                List<String> coupon = purchaseManager.redeemCoupons(result, ConstantStrings.customerPrefix + handler.customerId, true, true);
                if (!coupon.isEmpty()) {
                    editor.putLong("gpLicDate", new Date().getTime());
                }
                // apply writes the preferences asynchronously; the values are visible in memory at
                // once.
                editor.apply();
            }
            // Only "ko", in any case, ends with "No license"; every other result, including null,
            // goes on to handleAction.
            if ("ko".equalsIgnoreCase(result)) {
                handler.activity.finishWithError("No license");
            } else {
                handler.handleAction();
            }
        }
    }

    /**
     * new creates a cache file, saves a fresh project and starts the version check. open copies
     * the single clip item into the cache file first. Any other action leaves the activity
     * running, and a missing action ends it with an error.
     */
    void handleAction() {
        // Do the action requested
        ActivityHost.IntentProjectFile project = new ActivityHost.IntentProjectFile(intent);
        String apiAction = intent.getAction();
        if (apiAction == null) {
            activity.finishWithError("Missing action");
            return;
        }
        switch (apiAction) {
            case "net.floorplancreator.action.new":
                project.createCacheFile(activity);
                project.saveTo(activity, ListActivity.createProject(activity, 0));
                new ApiActivity.VersionCheckTask(project, activity).execute();
                break;
            case "net.floorplancreator.action.open":
                project.createCacheFile(activity);
                String[] a = new String[1];
                if (copyClipDataToFile(activity, intent, project.getPath(), a)) {
                    // Copied file exists => Check version
                    new ApiActivity.VersionCheckTask(project, activity).execute();
                } else {
                    activity.finishWithError(a[0]);
                }
                break;
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Uses the intent passed in here, not the stored request, together with the format from
        // imageFormat.
        new ProjectExportTask(activity, imageFormat()).execute(intent);
    }

    /** The level images' format: full size, as the licence check has passed. */
    ImageRenderer.ExportFormat imageFormat() {
        return ImageRenderer.ExportFormat.IMAGE;
    }

    /**
     * Export a project with one image per level and its metadata.
     */
    private static class ProjectExportTask extends AsyncTask<Intent, Void, String> {
        /**
         * projectPath and metaData are set on the background thread and read in deliverResult only
         * after a null (success) result.
         */
        private String projectPath;
        private String metaData;
        private final ArrayList<Uri> imageFiles = new ArrayList<>();
        private final WeakReference<ApiActivity> activityRef;
        private final ImageRenderer.ExportFormat format;

        private ProjectExportTask(ApiActivity activity, ImageRenderer.ExportFormat format) {
            activityRef = new WeakReference<>(activity);
            this.format = format;
        }

        @Override
        protected String doInBackground(Intent... intents) {
            return exportProject(intents);
        }

        /**
         * Returns null on success, or a message naming the project path on failure.
         */
        protected String exportProject(Intent... intents) {
            ApiActivity activity = activityRef.get();
            if (activity == null) {
                return "Activity closed";
            }
            ActivityHost.IntentProjectFile request = new ActivityHost.IntentProjectFile(intents[0]);
            Set<String> ids = new HashSet<>();
            if (request.restoreAttachments(activity, ids)) {
                return "Newer version detected";
            }
            projectPath = request.getPath();
            Project project = new Project();
            if (FloorplanLoader.parseStream(request.openStream(), project, new Bounds())) {
                try {
                    String triPoint = request.getBaseName();
                    List<Level> levels = project.getLevels();
                    for (Level level : levels) {
                        // The current level is set before each render, so every image shows only
                        // that level.
                        project.setCurrentLevel(level.getId());
                        // The name is the base name, an underscore, the level description and
                        // ".png"; for example base "/c/plan" and level "Ground" give
                        // "/c/plan_Ground.png".
                        File f = new File(triPoint + "_" + level.getDescription() + ".png");
                        // No purchase settings are passed here; the format alone decides the image
                        // type.
                        ImageRenderer.render(project, activity, format, null, f);
                        imageFiles.add(FileShare.getUriForFile(f, activity));
                    }
                    // The metadata is built after all level images are rendered, and the project
                    // is saved last with its attachment ids.
                    metaData = BuildingJsonExporter.toJsonArray(project, false).toString();
                    request.saveWithAttachments(activity, project, ids);
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return "Export failed: " + request.getPath();
                }
            }
            return "Error loading project: " + request.getPath();
        }

        @Override
        protected void onPostExecute(String msg) {
            deliverResult(msg);
        }

        /**
         * The result clip puts "ProjectFile" first, then "image0", "image1" and so on in level
         * order. The metadata JSON string goes in the "MetaData" extra, and read access is granted
         * to all the URIs.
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
                // Map: projectPath, imageFiles, meta json
                ClipData c = new ClipData(new ClipDescription("", new String[]{"application/octet-stream"}),
                        new ClipData.Item("ProjectFile", null, FileShare.getUriForFile(new File(projectPath), activity)));
                int i = 0;
                for (Uri image : imageFiles) {
                    c.addItem(new ClipData.Item("image" + i, null, image));
                    i++;
                }
                resultIntent.setClipData(c);
                resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                resultIntent.putExtra("MetaData", metaData);
                activity.finishWithResult(resultIntent);
            }
        }
    }
}
