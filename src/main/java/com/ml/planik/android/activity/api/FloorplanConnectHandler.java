package com.ml.planik.android.activity.api;

import android.content.Intent;

import app.collision.Bounds;
import app.collision.Project;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;
import app.project.source.ActivityHost;
import app.tools.FloorplanLoader;
import export.ImageRenderer;

import com.ml.planik.android.activity.collision.keys.PropertyKeys;
import com.ml.planik.android.activity.list.ListActivity;

/**
 * Requests of the app's own companion app: new, open and pick, without the partner licence
 * check. The project goes back as a cache file shared through ClipData, with one image per level
 * (full size when the user has paid, else the free image) and the metadata (as LicenseCheckHandler
 * answers after its check).
 */
class FloorplanConnectHandler extends LicenseCheckHandler {

    FloorplanConnectHandler(Intent intent, ApiActivity activity) {
        super(intent, activity, null);
    }

    @Override
    public void process() {
        if ("pick".equals(actionName(intent.getAction()))) {
            final Intent pickIntent = new Intent(activity, ListActivity.class);
            pickIntent.setAction("pick_project");
            activity.startActivityForResult(pickIntent, 42);
        } else {
            handleAction();
        }
    }

    /** Without a licence check the images are full size only when the user has paid. */
    @Override
    ImageRenderer.ExportFormat imageFormat() {
        final PurchaseManager settings = PurchaseManager.getInstance(PrefsStore.getInstance(activity));
        return settings.hasPurchases() || settings.hasPaidAccess() ?
                ImageRenderer.ExportFormat.IMAGE : ImageRenderer.ExportFormat.IMAGE_FREE;
    }

    /**
     * The last part of an API action ("new", "open", "pick" ...), or null for an action of
     * another namespace.
     */
    private static String actionName(String action) {
        final String prefix = PropertyKeys.createAction.substring(0, PropertyKeys.createAction.lastIndexOf('.') + 1);
        return action != null && action.startsWith(prefix) ? action.substring(prefix.length()) : null;
    }

    /** The project picked in the list (id): copied to a cache file and answered like an edited one. */
    @Override
    public void onProgress(long id) {
        final ActivityHost.ProjectLoadRequest request = new ActivityHost.ProjectLoadRequest(id, activity);
        final Project project = new Project();
        if (!FloorplanLoader.parseStream(request.openStream(), project, new Bounds())) {
            activity.finishWithError("Problem loading the project");
            return;
        }
        request.applyTo(project);
        final ActivityHost.IntentProjectFile projectFile = new ActivityHost.IntentProjectFile(intent);
        projectFile.createCacheFile(activity);
        projectFile.saveTo(activity, project);
        handleIntent(projectFile.writeToIntent(new Intent()));
    }
}
