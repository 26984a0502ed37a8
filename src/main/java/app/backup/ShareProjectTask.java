/*
 * Packs a saved plan and the images used by its visible model items into one .fpc file and shares
 * it. buildShareIntent decodes the Base64 plan model and collects the URLs of non-hidden ModelItem
 * furniture on every level. It then writes the image block from writeAttachments to the export
 * file, followed by a JSON object holding the modification time, the trimmed model and the names
 * of the images written. launchShare starts the returned intent, or shows a failure toast when it
 * is null.
 */
package app.backup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;
import app.furniture.ModelItem;
import app.helpers.FileShare;
import app.helpers.PlanDatabase;
import app.helpers.ProgressTask;
import app.helpers.Storage;
import app.constants.StringConstants;
import app.math.MathUtil;
import app.math.StreamUtils;
import app.tools.FloorplanLoader;

import export.ImageRenderer;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import text.messages.DbTables;

public final class ShareProjectTask extends ProgressTask
{
  private final PlanDatabase.PlanRecord projectData;

  public ShareProjectTask(Activity activity, PlanDatabase.PlanRecord planRecord)
  {
    super(activity, "Creating attachment...", true, false);
    projectData = planRecord;
  }

  /**
   * Writes a marker byte 1 and the count of names, then, for each name, a long length followed by
   * that many file bytes. A missing or unreadable file gets length 0 and no bytes, so each name
   * still gets one entry. Returns the names whose bytes were copied, or null if cancelCheck
   * reports cancellation after an entry, in which case the stream is left partly written.
   */
  public static JSONArray writeAttachments(Context context, Set set, DataOutputStream dataOutputStream, CancelCheck cancelCheck) throws IOException
  {
    JSONArray images = new JSONArray();
    dataOutputStream.writeByte(1);
    dataOutputStream.writeInt(set.size());
    for (String name : (Set<String>) set)
    {
      long copiedLength;
      File imageFile = Storage.getImageFile(context, name);
      if (!imageFile.exists() || !imageFile.canRead())
      {
        dataOutputStream.writeLong(0L);
      }
      else
      {
        long length = imageFile.length();
        dataOutputStream.writeLong(length);
        // An empty file is written as length 0 and left out of the returned names.
        if (length > 0)
        {
          FileInputStream fileInputStream = null;
          try
          {
            fileInputStream = new FileInputStream(imageFile);
            StreamUtils.copy(fileInputStream, dataOutputStream);
            copiedLength = length;
          }
          catch (Throwable e)
          {
            // The input stream is closed before rethrowing, so the file handle is not held.
            if (fileInputStream != null)
            {
              fileInputStream.close();
            }
            throw e;
          }
          if (fileInputStream != null)
          {
            fileInputStream.close();
          }
          if (copiedLength > 0)
          {
            images.put(name);
          }
        }
      }
      if (cancelCheck != null && cancelCheck.isCancelled())
      {
        return null;
      }
    }
    return images;
  }

  protected Intent buildShareIntent(Void... params)
  {
    DataOutputStream dataOutputStream = null;
    if (projectData == null)
    {
      return null;
    }
    Project project = new Project();
    final Bounds bounds = new Bounds();
    // Flag 0 is Base64.DEFAULT; parsing fills project and bounds.
    FloorplanLoader.parseStream(new ByteArrayInputStream(Base64.decode(projectData.model, 0)), project, bounds);
    // Because this is a set, a model used several times is attached only once.
    final Set unionOf2 = new HashSet();
    Iterator it = project.iterator();
    while (it.hasNext())
    {
      for (Furniture furniture : ((Level) it.next()).furniture.items)
      {
        if (!furniture.isHidden() && (furniture instanceof ModelItem))
        {
          unionOf2.add(((ModelItem) furniture).getUrl());
        }
      }
    }
    final Activity activity = getActivity();
    if (activity == null)
    {
      return null;
    }
    // A blank title falls back to data.fpc.
    File exportFile = FileShare.getExportFile(activity,
      ImageRenderer.sanitizeFileName(MathUtil.isBlank(project.getTitle()) ? "data" : project.getTitle()) + ".fpc");
    if (exportFile == null)
    {
      return null;
    }
    try
    {
      dataOutputStream = new DataOutputStream(new FileOutputStream(exportFile));
      JSONObject json = new JSONObject();
      json.put("modified", new SimpleDateFormat(StringConstants.timestampPattern, Locale.ENGLISH)
        .format(Long.valueOf(projectData.modified)));
      json.put("data", projectData.model.trim());
      // With no cancel check, writeAttachments never returns null here.
      json.put("images", writeAttachments(activity, unionOf2, dataOutputStream, null));
      // The JSON is appended after the binary image block, encoded in the platform default
      // charset.
      dataOutputStream.write(json.toString().getBytes());
      dataOutputStream.flush();
    }
    catch (Exception e)
    {
      // Any exception closes the stream and yields null, which launchShare reports with a toast.
      e.printStackTrace();
      if (dataOutputStream != null)
      {
        try
        {
          dataOutputStream.close();
          return null;
        }
        catch (IOException closeException)
        {
          closeException.printStackTrace();
          return null;
        }
      }
      return null;
    }
    catch (Throwable e)
    {
      // Errors that are not exceptions are rethrown after the stream is closed.
      if (dataOutputStream != null)
      {
        try
        {
          dataOutputStream.close();
        }
        catch (IOException closeException)
        {
          closeException.printStackTrace();
        }
      }
      throw e;
    }
    try
    {
      dataOutputStream.close();
    }
    catch (IOException closeException)
    {
      closeException.printStackTrace();
    }
    // Checked after closing, so a file that was never created gives null instead of an intent.
    if (!exportFile.exists() || !exportFile.canRead())
    {
      return null;
    }
    return FileShare.createShareIntent(exportFile, "application/octet-stream", activity, "Share project using...");
  }

  protected void launchShare(Intent intent, Activity activity)
  {
    if (activity != null && intent != null)
    {
      try
      {
        activity.startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
        Toast.makeText(activity, "No application to share", Toast.LENGTH_LONG).show();
      }
    }
    // A null intent covers every failure in buildShareIntent, including a missing plan record.
    if (intent == null && activity != null)
    {
      Toast.makeText(activity, DbTables.shareFailedMessage, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return buildShareIntent((Void[]) params);
  }

  @Override
  protected void onResult(Object result, Activity activity)
  {
    launchShare((Intent) result, activity);
  }


  /**
   * Lets a caller stop writeAttachments between images.
   */
  public interface CancelCheck
  {
    boolean isCancelled();
  }
}
