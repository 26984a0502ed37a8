/*
 * Serves callers that exchange projects through content URIs rather than file paths. process
 * validates the "UserId" extra and checks and refreshes a cached partner license. It then acts on
 * the intent action: it creates a new project, copies one from the clip data into a cache file and
 * opens it in the editor, or lets the user pick a project from the list. When the editor returns
 * (handleIntent) or a project is picked (onProgress), ClipExportTask renders one PNG per level and
 * builds JSON metadata. It then finishes the activity with the project and images as clip data.
 */
package com.ml.planik.android.activity.api;

import text.messages.MessageStrings;

import app.math.MathUtil;
import app.math.PurchaseManager;

import app.helpers.FileShare;
import app.helpers.PrefsStore;

import app.project.source.ActivityHost.ProjectFile;
import app.project.source.ActivityHost.ProjectLoadRequest;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ml.planik.android.activity.list.ListActivity;

import app.tools.FloorplanLoader;

import app.backup.ServerConnection;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;

import app.report.BuildingJsonExporter;

import export.ImageRenderer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Api variant that returns the project and image files as content URIs in clip data.
 */
class ClipApiHandler extends ApiIntentHandler {

    ClipApiHandler(Intent intent, ApiActivity activity) {
        super(intent, activity);
    }

    @Override
    boolean requiresPremium() {
        // Returning false lets this handler run on Android 11 and later without asking for file
        // permission.
        return false;
    }

    @Override
    public void handleIntent(Intent data) {
        // Export runs on a background thread, and the task finishes the activity itself.
        new ClipApiHandler.ClipExportTask(activity).execute(data);
    }

    @Override
    public void onProgress(long id) {
        // The id is the project chosen in the list picker (request 42). The picked project is
        // written into a cache file named by the caller's intent and exported straight away,
        // without opening the editor.
        final ProjectLoadRequest request = new ProjectLoadRequest(id, activity);
        final Project project = new Project();
        if (FloorplanLoader.parseStream(request.openStream(), project,
                new Bounds())) {
            request.applyTo(project);

            final ProjectFile projectFile = new ProjectFile(intent);
            projectFile.createCacheFile(activity);
            projectFile.saveTo(activity, project);

            final Intent data = new Intent();
            projectFile.writeToIntent(data);
            handleIntent(data);

        } else {
            activity.finishWithError("Problem loading the project");
        }
    }

    @Override
    public void process() {
        String userId = intent.getStringExtra("UserId");
        // A blank or missing user id ends the request before any license work, because the id is
        // what gets sent to the license server.
        if (MathUtil.isBlank(userId)) {
            activity.finishWithError(MessageStrings.USER_ID_ERROR);
            return;
        }

        // Read cabinet license
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // cabLic holds the last server answer, and cabLicDate holds when a "cab" answer was last
        // received.
        String cab = sp.getString("cabLic", null);
        boolean dead = "ko".equalsIgnoreCase(cab);
        // A refresh starts when the license is revoked ("ko" in any case), never fetched, or older
        // than 365 days. 365×24×3600×1000 = 31,536,000,000 ms, computed in long because it exceeds
        // the int range. With no stored date the default 0 makes the check true. The fetch runs in
        // the background and does not block this call.
        if (dead || cab == null ||
                (sp.getLong("cabLicDate", 0) + 365L * 24L * 3600L * 1000L < new Date().getTime())) {
            new ClipApiHandler.LicenseFetchTask(this).execute(userId);
        }

        // Only a revoked license stops the request; a missing or stale one is used while the
        // refresh runs, so the first call on a device still proceeds.
        if (dead) {
            activity.finishWithError("Missing license. Refreshing license information. " +
                    "Please try again in a moment...");
            return;
        }

        // Adds cabinet license if it is not enabled yet
        PurchaseManager license = PurchaseManager.getInstance(PrefsStore.fromPreferences(sp));
        // Enables the product locally through a coupon keyed "cab" when it is not already on.
        if (!license.isPolygonEnabled()) {
            license.redeemCoupons(PurchaseManager.Product.POLYGON.key, "cab", true, false);
        }

        final String action = intent.getAction();
        if (action == null) {
            activity.finishWithError("Missing action");
            return;
        }

        final ProjectFile projectFile = new ProjectFile(intent);

        switch (action) {
            case "net.floorplancreator.action.new": {
                projectFile.createCacheFile(activity);
                // The empty project is saved to the cache file first, because VersionCheckTask and
                // the editor read the project from that file.
                projectFile.saveTo(activity, ListActivity.createEmptyProject(activity, 250));

                // Launch the editor
                new ApiActivity.VersionCheckTask(projectFile, activity).execute();
                break;
            }
            case "net.floorplancreator.action.open": {
                projectFile.createCacheFile(activity);

                // Single-element array used as an out parameter: copyClipDataToFile leaves its
                // failure message in err[0].
                String[] err = new String[1];
                if (copyClipDataToFile(activity, intent, projectFile.getPath(), err)) {
                    new ApiActivity.VersionCheckTask(projectFile, activity).execute();
                } else {
                    activity.finishWithError(err[0]);
                }
                break;
            }
            case "net.floorplancreator.action.pick": {
                final Intent pickIntent = new Intent(activity, ListActivity.class);
                pickIntent.setAction("pick_project");
                // Request code 42 routes the picked project's id to onProgress through
                // ApiActivity.onActivityResult.
                activity.startActivityForResult(pickIntent, 42);

                break;
            }
            default:
                // Unknown action
        }
    }

    /**
     * Asks the license server about the user id and stores its answer for later process calls. The
     * handler is held weakly, so the answer is dropped once the handler is gone.
     */
    private static class LicenseFetchTask extends AsyncTask<String, Void, String> {
        private final WeakReference<ClipApiHandler> handlerRef;

        private LicenseFetchTask(ClipApiHandler handler) {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                final JSONObject data = new JSONObject();
                data.put("customer", "2");
                data.put("email", strings[0]);

                final ClipApiHandler h = handlerRef.get();
                // If the handler has already been collected, the connection is created without a
                // context.
                ServerConnection c = new ServerConnection("partner", h == null ? null : h.activity);
                c.writeString(data.toString());
                return c.readResponse();

            } catch (Exception e) {
                // Failures are ignored, the license is queried again later
                return null;
            }
        }

        @Override
        protected void onPostExecute(String newLicense) {
            final ClipApiHandler h = handlerRef.get();
            if (h == null) {
                return;
            }
            final Context context = h.activity;
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = sp.edit();

            // Only an exact "cab" answer renews the date, and "ko" in any case removes the product
            // granted in process. Any non-null answer replaces cabLic, while a failed fetch (null)
            // leaves the stored license and date untouched.
            if ("cab".equals(newLicense)) {
                edit.putLong("cabLicDate", new Date().getTime());
            } else if ("ko".equalsIgnoreCase(newLicense)) {
                PurchaseManager.getInstance(PrefsStore.fromPreferences(sp))
                        .clearProducts(
                                PurchaseManager.Product.POLYGON.key);
            }
            if (newLicense != null) {
                edit.putString("cabLic", newLicense);
            }
            edit.apply();
        }
    }

    /**
     * Runs after the editor or the picker. It loads the project file named in the result intent,
     * renders each level to a PNG, builds metadata, saves the project back and returns everything
     * to the caller.
     */
    private static class ClipExportTask extends AsyncTask<Intent, Void, String> {
        private final WeakReference<ApiActivity> activityRef;

        /**
         * Content URIs of the rendered images in level order; they become clip items after the
         * project item.
         */
        private ArrayList<Uri> imageFiles = new ArrayList<>();
        private String projectFile;
        private String metaData;
        private boolean modified;

        private ClipExportTask(ApiActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Intent... params) {
            final ApiActivity activity = activityRef.get();
            if (activity == null) {
                return "Activity closed";
            }

            // Check that input file is okay
            final ProjectFile input = new ProjectFile(params[0]);

            final HashSet<String> warnings = new HashSet<>();
            if (input.restoreAttachments(activity, warnings)) {
                return "Newer version detected";
            }

            // Load input project
            modified = params[0].getBooleanExtra("isModified", false);
            projectFile = input.getPath();

            final Project project = new Project();
            if (!FloorplanLoader.parseStream(input.openStream(), project, new Bounds())) {
                return "Error loading project: " + input.getPath();
            }

            try {
                // Export Images
                final String baseFileName = input.getBaseName();
                for (Level l : project.getLevels()) {
                    project.setCurrentLevel(l.getId());
                    // Images sit next to the project file: base name "plan" and level index 0 give
                    // "plan_0.png". Each level is made current before it is rendered.
                    final File imageFile = new File(baseFileName + "_" + l.getIndex() + ".png");
                    ImageRenderer.render(project, activity,
                            ImageRenderer.ExportFormat.PNG, null, imageFile);
                    imageFiles.add(FileShare.getUriForFile(imageFile, activity));
                }

                // Generate metadata
                metaData = BuildingJsonExporter.toJsonArray(project, true).toString();

                // Save the project back together with the collected warnings
                input.saveWithAttachments(activity, project, warnings);
                return null;
            } catch (Exception e) {
                // A failure during rendering, metadata or saving is returned as an error naming
                // the project path, not thrown.
                e.printStackTrace();
                return "Export failed: " + input.getPath();
            }

        }

        @Override
        protected void onPostExecute(String error) {
            final ApiActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (error != null) {
                activity.finishWithError(error);
            } else {
                // The first clip item is always the project file labelled "ProjectFile", and
                // images follow as "image0", "image1" and so on. The read-URI flag lets the caller
                // open every URI in the clip.
                final Intent intent = new Intent();

                // Project file and images as clip data
                final ClipData c = new ClipData(new ClipDescription("",
                        new String[]{"application/octet-stream"}),
                        new ClipData.Item("ProjectFile", null,
                                FileShare.getUriForFile(new File(projectFile), activity)));
                int i = 0;
                for (Uri u : imageFiles) {
                    c.addItem(new ClipData.Item("image" + (i++), null, u));
                }
                intent.setClipData(c);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Metadata and modification flag
                intent.putExtra("MetaData", metaData);
                intent.putExtra("isModified", modified);

                activity.finishWithResult(intent);
            }
        }
    }
}
