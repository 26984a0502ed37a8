/*
 * Imports a picture in the background and returns it as a TextureFillTool for the plan activity.
 * importImage copies the picture into the app's image storage under a millisecond timestamp name
 * while hashing it with SHA-256, and then renames it to the hash unless an equal-length file with
 * that name already exists. After that it uploads by hash, reads the image bounds and the EXIF
 * rotation, and builds the tool. onResult passes the tool to the activity through deliverResult.
 * createChooserIntent builds the picker that combines gallery and camera apps.
 */
package com.ml.planik.android.activity.plan;

import app.helpers.ProgressTask;
import app.helpers.Storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Parcelable;
import android.provider.MediaStore;

import app.tools.EditorTool;
import app.tools.TextureFillTool;

import app.collision.BitmapCache;
import app.math.StreamUtils;
import app.backup.ServerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ImageImportTask extends ProgressTask {
  /**
   * Source of the picture when no file path is passed to the task; its data URI is read through
   * the content resolver.
   */
  private final Intent intent;

  /**
   * Creates the task.
   */
  public ImageImportTask(final Intent intent, final Activity callbackView) {
    super(callbackView, "Importing image...", true, false);

    this.intent = intent;
  }

  /**
   * Adds one copy of the intent for each activity that resolves it, pinned to that activity's
   * package with setPackage.
   */
  private static void addChooserIntents(Context context, List<Intent> allIntents, Intent intent) {
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> listAppsCamera = packageManager.queryIntentActivities(intent, 0);
    for (ResolveInfo resolveInfo : listAppsCamera) {
      final String packageName = resolveInfo.activityInfo.packageName;
      Intent imageIntent = new Intent(intent);
      imageIntent.setPackage(packageName);
      allIntents.add(imageIntent);
    }
  }

  /**
   * Returns null when no app handles either intent. Otherwise the last collected intent becomes
   * the chooser target, and the rest go in EXTRA_INITIAL_INTENTS. The target is a capture app when
   * one exists, since capture intents are added last.
   */
  static Intent createChooserIntent(Context context, int stringId) {
    Intent cameraIntent = null;
    List<Intent> allIntents = new ArrayList<>();

    Intent documentIntent = new Intent(Intent.ACTION_GET_CONTENT);
    documentIntent.setType("image/*");

    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    captureIntent.putExtra("return-data", true);
    Storage.grantUriPermissions(context, captureIntent);

    addChooserIntents(context, allIntents, documentIntent);
    addChooserIntents(context, allIntents, captureIntent);

    if (allIntents.size() > 0) {
      Intent mainIntent = allIntents.remove(allIntents.size() - 1);
      cameraIntent = Intent.createChooser(mainIntent, context.getString(stringId));
      cameraIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[]{}));
    }
    return cameraIntent;
  }

  @Override
  protected void onResult(Object result, Activity activity) {
    deliverResult((EditorTool) result, activity);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return importImage((String[]) params);
  }


  /**
   * Returns null when the activity is gone, when Storage.getImageDir gives null, or when any step
   * of the copy throws. The first element of filename, if present, is a file path that takes
   * priority over the intent.
   */
  protected EditorTool importImage(final String... filename) {
    Context context = getActivity();
    if (context == null) {
      return null;
    }
    File intentFile = Storage.getImageDir(context);
    if (intentFile == null) {
      return null;
    }
    boolean direct = false;
    String file = null;
    if ((filename != null) && (filename.length > 0)) {
      file = filename[0];
    }
    // Direct mode applies when no path is given and the intent is missing, has no data, or has a
    // data URI whose text contains the path from getImageDir. In this mode that path is the
    // source.
    if (file == null) {
      if ((intent == null) || (intent.getData() == null) || (intent.getData().toString().contains(intentFile.toString()))) {
        direct = true;
      }
    }

    // Gives a 17-digit name from year down to millisecond, used until the hash is known.
    String newName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date());
    File destinationFile = Storage.getImageFile(context, newName);
    String sha256 = null;
    InputStream is = null;
    FileOutputStream os = null;
    try {
      if (direct) {
        // trying to move
        if (Objects.equals(intentFile.getParentFile(), Storage.getImageFile(context, null))) {
          intentFile.renameTo(destinationFile);
        } else {
          is = new FileInputStream(intentFile);
          os = new FileOutputStream(destinationFile);
        }
      } else {
        if (file == null) {
          is = context.getContentResolver().openInputStream(intent.getData());
        } else {
          is = new FileInputStream(file);
        }
        os = new FileOutputStream(destinationFile);
      }
      sha256 = StreamUtils.copyWithSha256(is, os);
      if (os != null) {
        os.flush();
      }
      // Deduplication: if a file named by the hash exists with the same length, the fresh copy is
      // deleted and the existing one is used. If its length differs, the timestamp name stays. If
      // no such file exists, the copy is renamed to the hash.
      if (sha256 != null) {
        File hashedFile = Storage.getImageFile(context, sha256);
        if (hashedFile.exists()) {
          if (hashedFile.length() == destinationFile.length()) {
            // file already present
            destinationFile.delete();
            newName = sha256;
          }
        } else {
          destinationFile.renameTo(hashedFile);
          newName = sha256;
        }
      }
    } catch (final Exception ignored) {
      ignored.printStackTrace();
      return null;
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    File file1 = Storage.getImageFile(context, newName);
    // Upload only happens when a hash was computed, and the hash is the key.
    if (sha256 != null) {
      ServerConnection.uploadFile(sha256, file1, context);
    }

    BitmapFactory.Options options = Storage.readImageBounds(file1);
    // Drops any cached bitmap under this name, so a bitmap already cached for a reused hash name
    // is not shown.
    BitmapCache.evict(newName);
    float angle = 0;
    try {
      ExifInterface mExif = new ExifInterface(file1.getPath());
      int orientation = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);

      // Only the three rotation tags map to degrees. Every other orientation value, and any EXIF
      // read failure, leaves the angle at 0.
      switch(orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          angle=90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          angle=180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          angle=270;
          break;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return new TextureFillTool(newName, options.outWidth, options.outHeight, angle);
  }

  /**
   * Does nothing for a missing activity or result; otherwise the activity must be a
   * PlanMieszkaniaActivity.
   */
  protected void deliverResult(final EditorTool project, final Activity activity) {
    if ((activity != null) && (project != null)) {
      ((PlanMieszkaniaActivity) activity).onImportResult(project);
    }
  }
}
