/*
 * Deletes image files in the app's image folder that no texture references, then reports the space
 * freed. clearCache runs in the background: it lists the folder, walks the textures through
 * BackgroundExportTask.forEachTexture, strikes each name still in use, and deletes whatever is
 * left. Progress goes from the visitor through publishProgress and onProgressUpdate into
 * updateCleanProgress, which keeps it in a field so onDialogCreated can restore it on a recreated
 * dialog. Cancelling the dialog clears running. The visitor hands that flag back to the walk, and
 * clearCache then returns null.
 */
package app.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.collision.BitmapCache;
import app.helpers.ProgressTask;
import app.helpers.Storage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;

public class CacheCleanTask extends ProgressTask
{
  private int     progress;
  /**
   * Starts true and is cleared only by onDialogCancelled; the background scan reads it.
   */
  private boolean running = true;

  public CacheCleanTask(Activity activity)
  {
    super(activity, "Searching...", false, true);
  }

  @Override
  protected void onDialogCancelled()
  {
    running = false;
  }

  @Override
  protected void onDialogCreated(ProgressDialog dialog)
  {
    dialog.setProgress(progress);
  }

  /**
   * Returns null when the activity is gone, the folder can't be listed or the scan is cancelled,
   * which shows no message.
   * Returns -1 without storage permission, otherwise the number of bytes freed.
   */
  protected Long clearCache(Void... params)
  {
    Activity activity = getActivity();
    if (activity == null)
    {
      return null;
    }
    if (!Storage.hasStoragePermission(activity))
    {
      return -1L;
    }

    // Get all existing image files
    Set<String> unusedFiles = new HashSet<>();
    File cacheRoot = Storage.getImageFile(activity, null);
    File[] files = cacheRoot.listFiles();
    // listFiles gives null when the path is not a readable directory, so the task ends quietly
    // with no message.
    if (files == null)
    {
      return null;
    }
    for (File f : files)
    {
      unusedFiles.add(f.getName());
    }

    // Remove files still in use
    BackgroundExportTask.forEachTexture(activity, new BackgroundExportTask.TextureVisitor()
    {
      @Override
      public boolean shouldContinue(int progress)
      {
        publishProgress(new Integer[]{progress});
        // Returning the flag lets the walk stop as soon as the dialog is cancelled.
        return running;
      }

      @Override
      public void onTexture(String texture)
      {
        unusedFiles.remove(texture);
      }
    });
    if (!running)
    {
      return null;
    }

    // Remove remaining
    long deleted = 0L;
    for (String fileName : unusedFiles)
    {
      File file = Storage.getImageFile(activity, fileName);
      // The length is read before deleting, because a deleted file reports zero. Only files that
      // were actually removed are counted, and only those are evicted from the bitmap cache.
      long length = file.length();
      if (file.delete())
      {
        deleted += length;
        BitmapCache.evict(fileName);
      }
    }
    return deleted;
  }

  protected void showCleanResult(Long deleted, Activity activity)
  {
    if (deleted == null || activity == null)
    {
      return;
    }

    // Zero freed bytes shows no toast at all.
    if (deleted != 0L)
    {
      if (deleted < 0L)
      {
        Toast.makeText(activity, "Missing permission to access images", Toast.LENGTH_LONG).show();
      }
      else
      {
        // This uses integer division, so 1,500 bytes shows as "Removed 1KB", and 5,242,880 bytes
        // becomes 5120 KB and then "Removed 5MB"; the fractional digit in the pattern never
        // appears.
        deleted = deleted / 1024L;
        NumberFormat numberInstance = new DecimalFormat("###,###,###.#");
        String msg = new StringBuilder().append("Removed ").append(
          deleted < 1024L ? numberInstance.format(deleted) + "KB" : numberInstance.format(deleted / 1024L) + "MB")
          .toString();
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
      }
    }
  }

  protected void updateCleanProgress(Integer... values)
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
    return clearCache((Void[]) params);
  }

  @Override
  protected void onProgressUpdate(Object[] values)
  {
    updateCleanProgress((Integer[]) values);
  }

  @Override
  protected void onResult(Object result, Activity activity)
  {
    showCleanResult((Long) result, activity);
  }
}
