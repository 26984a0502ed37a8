/*
 * Checks in the background whether any background texture exists before exporting. runExport walks
 * the textures with BackgroundExportTask.forEachTexture, scales progress into the first 30 of the
 * bar, and stops at the first texture found. showExportResult then asks FileShare.createDocument
 * for a backgrounds.fpc target and, if that returns false, starts a BackgroundExportTask directly.
 * Result codes are 0 for a texture found, 1 for the activity gone, 2 for none found and 3 for no
 * storage permission.
 */
package app.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.helpers.FileShare;
import app.helpers.ProgressTask;
import app.helpers.Storage;

import com.google.android.gms.common.internal.uPd.GrQSrpWLMxzMGW;

public class ExportTask extends ProgressTask
{
  /**
   * Set by cancelling the dialog, by a missing activity and by the first texture found;
   * shouldContinue reads it to stop the walk.
   */
  private boolean cancelled = false;
  private int     progress;

  public ExportTask(Activity activity)
  {
    super(activity, "Exporting...", false, true);
  }

  @Override
  protected void onDialogCancelled()
  {
    cancelled = true;
  }

  @Override
  protected void onDialogCreated(ProgressDialog dialog)
  {
    dialog.setProgress(progress);
  }

  protected Integer runExport(Void... params)
  {
    Activity activity = getActivity();
    if (activity == null)
    {
      cancelled = true;
      return 1;
    }
    if (!Storage.hasStoragePermission(activity))
    {
      return 3;
    }

    final boolean textureFound[] = new boolean[1];
    BackgroundExportTask.forEachTexture(activity, new BackgroundExportTask.TextureVisitor()
    {
      @Override
      public boolean shouldContinue(int progress)
      {
        // For example, a visitor progress of 50 becomes (int)(50 * .3f) = 15, so the scan fills at
        // most 30 of the bar.
        publishProgress(new Integer[]{(int) (progress * .3f)});
        return !cancelled;
      }

      @Override
      public void onTexture(String texture)
      {
        textureFound[0] = true;
        // One texture is enough to allow the export, so the walk is stopped right away.
        cancelled = true;
      }
    });

    return !textureFound[0] ? 2 : 0;
  }

  protected void showExportResult(Integer result, Activity activity)
  {
    if (activity == null)
    {
      return;
    }

    if (result == 0)
    {
      // go on and export
      if (!FileShare.createDocument(activity, "backgrounds.fpc", "application/octet-stream", 1046))
      {
        new BackgroundExportTask(activity, null, 0.0f, 1.0f).execute(new Void[0]);
      }

    }
    else if (result == 2)
    {
      Toast.makeText(activity, "No backgrounds to export", Toast.LENGTH_LONG).show();
    }
    else if (result == 3)
    {
      Toast.makeText(activity, "Missing permission to access images", Toast.LENGTH_LONG)
        .show();
    }
    else if (!cancelled)
    {
      Toast.makeText(activity, GrQSrpWLMxzMGW.LMnxRIfIoaLYaXp, Toast.LENGTH_LONG).show();
    }
  }

  protected void updateExportProgress(Integer... values)
  {
    progress = values[0];
    if (progressDialog != null)
    {
      progressDialog.setProgress(progress);
    }
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return runExport((Void[]) params);
  }

  @Override
  protected void onProgressUpdate(Object[] values)
  {
    updateExportProgress((Integer[]) values);
  }

  @Override
  protected void onResult(Object result, Activity activity)
  {
    showExportResult((Integer) result, activity);
  }
}
