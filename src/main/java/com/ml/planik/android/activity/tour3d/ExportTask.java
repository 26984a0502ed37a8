/*
 * Exports the selected levels of a project as a zip archive on a background thread, then saves or
 * shares it. doInBackground opens the archive, which is either a file from FileShare or the stream
 * of a content URI. It writes one .obj entry by running a SceneRenderTask for each selected level
 * into a shared ObjWriter, then adds the material text that writer gathered as a second entry.
 * onPostExecute runs on the UI thread, clears the busy state and either shows the saved path or
 * starts a share intent. The activity is held weakly, so both steps stop quietly if it is gone.
 */
package com.ml.planik.android.activity.tour3d;

import app.render.torus.LayerRenderer;
import app.render.torus.ObjWriter;
import app.render.torus.SceneNode;
import app.render.torus.SceneRenderTask;

import app.math.MathUtil;

import app.helpers.FileShare;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.PlanFiles.MaterialNames;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.collision.Level;
import app.collision.Project;

import strings.export.IntentExtras;

import app.drawing.Resources2;

import archive.ZipWriter;

class ExportTask extends AsyncTask<Void, Void, Resources2.ExportResult> {

    /**
     * Weak so the running task does not keep a destroyed activity alive; each step checks it for
     * null before using it.
     */
    private final WeakReference<Tour3dActivity> activityRef;
    private final Set<Integer> selectedIds;
    private final Project project;
    private final String baseName;
    private final boolean saveOnly;
    private final Uri targetUri;
    /**
     * Set in doInBackground only when writing to a file, then read in onPostExecute for the toast
     * or the share intent; it stays null when a target URI is given.
     */
    private File outputFile;

    ExportTask(final Tour3dActivity activity, final Set<Integer> selectedLayers, final Project project, final boolean saveOnly, final Uri targetUri) {
        this.activityRef = new WeakReference<>(activity);
        this.selectedIds = selectedLayers;
        this.project = project;
        this.baseName = MathUtil.sanitizeFileName(project.getTitle());
        this.saveOnly = saveOnly;
        this.targetUri = targetUri;
    }

    @Override
    protected Resources2.ExportResult doInBackground(final Void... args) {
        Tour3dActivity activity = this.activityRef.get();
        if (activity == null) {
            // activity has bee destroyed
            return null;
        }

        // Tracks the writer once it exists so the catch block can close it; it stays null if
        // opening the file or stream itself failed.
        ZipWriter opened = null;
        try {
            ZipWriter output;
            if (this.targetUri == null) {
                outputFile = FileShare.getFileInDirectory(activity, this.baseName + IntentExtras.ARCHIVE_SUFFIX, this.saveOnly);
                output = new ZipWriter(outputFile);
            } else {
                output = new ZipWriter(activity.getContentResolver().openOutputStream(this.targetUri));
            }
            opened = output;
            // The .obj entry stays open while every selected level streams into it through the
            // sink below, and it is closed before the material entry is added.
            output.beginEntry(this.baseName + ".obj");
            final ObjWriter writer = new ObjWriter(this.baseName, new ObjWriter.TextSink() {
                @Override
                public void writeText(final String text) {
                    output.write(text);
                }

                @Override
                public void writeFloat(final float f) {
                    output.write(String.valueOf(f));
                }
            });

            // Groups are keyed by level id, and only ids in the selection are looked up, walking
            // the levels in the project's own order.
            Map<Integer, SceneNode> levelGroups = LayerRenderer.buildLayers(project, this.selectedIds);
            for (final Level level : (List<Level>) this.project.getLevels()) {
                if (this.selectedIds.contains(level.getId())) {
                    SceneNode levelGroup = levelGroups.get(level.getId());
                    (new SceneRenderTask(this.project, level, levelGroup, null, levelGroup.isActive(), writer)).run();
                }
            }
            output.endEntry();
            // Must come after all rendering, because the writer collects material text while the
            // levels are written.
            output.addEntry(this.baseName + MaterialNames.MATERIAL_SUFFIX,
                    writer.getMaterialText());
            output.close();
            return output;
        } catch (Exception ex) {
            if (opened != null) {
                try {
                    opened.close();
                } catch (Exception ignored) {
                }
            }
            // A null result makes onPostExecute skip saving and sharing, though the busy state is
            // still cleared there.
            return null;
        }
    }

    @Override
    protected void onPostExecute(final Resources2.ExportResult result) {
        final Tour3dActivity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        activity.onBusyChanged(false, false, null);
        if (result != null) {
            if (this.saveOnly) {
                if (this.outputFile != null) {
                    Toast.makeText(activity, "Saved to " + this.outputFile.getPath(), Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    activity.startActivity(FileShare.createShareIntent(this.outputFile,
                            "application/zip", activity,
                            activity.getResources().getString(
                                    R.string.tour3doption_share) + " "
                                    + this.project.getTitle()));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, R.string.error_couldnotshare_3d,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
