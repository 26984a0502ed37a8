/*
 * Serves callers that exchange projects through plain file paths. process follows the same user-id
 * and partner-license steps as the clip variant. It then creates a new project at the path named
 * in the intent, opens an existing file, or starts the list picker. After the editor returns
 * (handleIntent) or a project is picked (onProgress), ExportTask renders one PNG per level, builds
 * JSON metadata, saves the project and returns the paths and metadata as result extras. Because
 * requiresPremium is true, ApiActivity refuses this handler on Android 11 and later and requires
 * file permission before process runs.
 */
package com.ml.planik.android.activity.api;

import app.math.MathUtil;
import app.math.PurchaseManager;

import app.helpers.PrefsStore;

import app.project.source.ActivityHost.ProjectFile;
import app.project.source.ActivityHost.ProjectLoadRequest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Api variant that returns the project and image files as file paths.
 */
class FileApiHandler extends ApiIntentHandler {

    FileApiHandler(Intent intent, ApiActivity activity) {
        super(intent, activity);
    }

    @Override
    boolean requiresPremium() {
        return true;
    }

    @Override
    public void handleIntent(Intent data) {
        new FileApiHandler.ExportTask(activity).execute(data);
    }
    @Override
    public void onProgress(long id) {
        // Loads the project picked in the list (request 42), saves it to the file named by the
        // caller's intent and exports it directly, without opening the editor.
        final ProjectLoadRequest request = new ProjectLoadRequest(id, activity);
        final Project project = new Project();
        if (FloorplanLoader.parseStream(request.openStream(), project,
                new Bounds())) {
            request.applyTo(project);

            final ProjectFile projectFile = new ProjectFile(intent);
            projectFile.createCacheFile(null);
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
        // The user id is the key sent to the license server, so a blank value ends the request.
        if (MathUtil.isBlank(userId)) {
            activity.finishWithError("Missing UserId value");
            return;
        }

        // Read cabinet license
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String cab = sp.getString("cabLic", null);
        boolean dead = "ko".equalsIgnoreCase(cab);
        // Refreshes when the license is revoked, never fetched, or last renewed more than
        // 31,536,000,000 ms (365 days) ago; with no stored date the default 0 always passes. The
        // refresh is asynchronous, so its answer only affects later calls.
        if (dead || cab == null ||
                (sp.getLong("cabLicDate", 0) + 365L * 24L * 3600L * 1000L < new Date().getTime())) {
            new LicenseFetchTask(this).execute(userId);
        }

        // Only "ko" blocks; a missing or expired license still lets this call through.
        if (dead) {
            activity.finishWithError("Missing license. Refreshing license information. " +
                    "Please try again in a moment...");
            return;
        }

        // Adds cabinet license if it is not enabled yet
        PurchaseManager license = PurchaseManager.getInstance(PrefsStore.fromPreferences(sp));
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
            // Writes an empty project to the path from the intent, so the fall-through check below
            // finds the file and launches the editor.
            case "net.floorplancreator.action.new": {
                projectFile.createCacheFile(null);
                projectFile.saveTo(activity, ListActivity.createEmptyProject(activity, 250));
            }
            // Falls through: the new project is opened like an existing file
            case "net.floorplancreator.action.open": {
                File f = new File(projectFile.getPath());
                // Checked before the editor starts, so a wrong path ends with "File not found".
                if (!f.exists()) {
                    activity.finishWithError("File not found");
                    return;
                }

                // Launch the editor
                new ApiActivity.VersionCheckTask(projectFile, activity).execute();
                break;
            }
            case "net.floorplancreator.action.pick": {
                final Intent pickIntent = new Intent(activity, ListActivity.class);
                pickIntent.setAction("pick_project");
                // Request code 42 sends the picked project's id back to onProgress.
                activity.startActivityForResult(pickIntent, 42);
                break;
            }
            default:
                // Unknown action
        }
    }

    /**
     * Same license query as the clip variant: the server's answer is stored in preferences, and
     * the handler is held weakly, so the answer is dropped once the handler is gone.
     */
    private static class LicenseFetchTask extends AsyncTask<String, Void, String> {
        private final WeakReference<FileApiHandler> handlerRef;

        private LicenseFetchTask(FileApiHandler handler) {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                final JSONObject data = new JSONObject();
                data.put("customer", "2");
                data.put("email", strings[0]);

                final ApiIntentHandler h = handlerRef.get();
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
            final ApiIntentHandler h = handlerRef.get();
            if (h == null) {
                return;
            }
            final Context context = h.activity;
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = sp.edit();

            // An exact "cab" renews the date, and "ko" in any case removes the product. Any
            // non-null answer becomes the new cabLic, and a failed request (null) changes nothing.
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
     * Background export after the editor or picker. It validates and loads the project file from
     * the result intent, writes a PNG per level beside it, builds metadata and saves the project
     * with its warnings.
     */
    private static class ExportTask extends AsyncTask<Intent, Void, String> {
        private final WeakReference<ApiActivity> activityRef;

        /**
         * Absolute image paths in level order, returned as the "ImageFiles" extra.
         */
        private ArrayList<String> imageFiles = new ArrayList<>();
        private String projectFile;
        private String metaData;

        private ExportTask(ApiActivity activity) {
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
            // A true result is reported as a file from a newer version, and nothing is exported.
            if (input.restoreAttachments(activity, warnings)) {
                return "Newer version detected";
            }

            // Load input project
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
                    // For base name "/x/plan", level index 2 yields "/x/plan_2.png". Each level is
                    // made current before it is rendered.
                    final File imageFile = new File(baseFileName + "_" + l.getIndex() + ".png");
                    ImageRenderer.render(project, activity,
                            ImageRenderer.ExportFormat.PNG, null, imageFile);
                    imageFiles.add(imageFile.getAbsolutePath());
                }

                // Generate metadata
                metaData = BuildingJsonExporter.toJsonArray(project, true).toString();

                // Save the project back together with the collected warnings
                input.saveWithAttachments(activity, project, warnings);
                return null;
            } catch (Exception e) {
                // Rendering, metadata and save errors become an error result naming the project
                // path.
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
                final Intent intent = new Intent();
                // Only paths are returned: unlike the clip variant, no URI permission is granted,
                // so the caller reads the files directly.
                intent.putExtra("ProjectFile", projectFile);
                intent.putExtra("ImageFiles", imageFiles);
                intent.putExtra("MetaData", metaData);
                activity.finishWithResult(intent);
            }
        }
    }
}
