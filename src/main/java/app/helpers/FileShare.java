package app.helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import common.constants.IntentExtras;

/**
 * Helper class to share files using files provider.
 */
public abstract class FileShare {

    /** Asks the system to scan the given file. */
    public static void scanMediaFile(final Uri uri, final Context context) {
        // The scan is best effort; any exception from the broadcast is ignored.
        try {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(uri);
            context.sendBroadcast(scanIntent);
        } catch (Exception e) {
            // ok, issue scanning
        }
    }

    /** prepare file for export */
    public static File getExportFile(final Context context, final String fileName) {
        return getFileInDirectory(context, fileName, false);
    }

    public static File getFileInDirectory(Context context, String fileName, boolean forRoot) {
        // From API 24 non-root files go to the app cache directory, shared through FileProvider;
        // forRoot or older versions use external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !forRoot) {
            final File dir = context.getCacheDir();
            return new File(dir, fileName);
        } else {
            // We use the primary external storage
            final String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                // Storage is not available; 2131887063 is a string resource id
                Toast.makeText(context, 2131887063, Toast.LENGTH_LONG).show();
                // Callers must handle null when external storage is not mounted.
                return null;
            }
            final File root = Environment.getExternalStorageDirectory();
            File dir = new File(root, "FloorPlanCreator");
            // Creates the FloorPlanCreator folder under the external storage root on first use.
            if (!dir.exists()) dir.mkdir();
            return new File(dir, fileName);
        }
    }

    public static Uri getUriForFile(File file, final Context context) {
        // The authority must match the declared provider and the file must lie in its configured
        // paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, "pl.planmieszkania.android.fileprovider", file);
    }

    /**
     * Saves file to file via document picker.
     * @param activity parent activity for result
     * @param fileName proposed file name
     * @param mime mimetype of file
     * @param resultCode result code for parent from result
     * @return true if starting intent was successful, otherwise false
     */
    public static boolean createDocument(final Activity activity, final String fileName, String mime, int resultCode) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mime);
        intent.putExtra(IntentExtras.FILE_NAME_KEY, fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the remembered export directory, stored as a URI string, is offered as
            // the picker's initial location.
            String defDir = PreferenceManager.getDefaultSharedPreferences(activity).getString("defaultExportDirectory", null);
            if (defDir != null) intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(defDir));
        }

        try {
            // Starting can throw, e.g. when no activity handles ACTION_CREATE_DOCUMENT; that is
            // reported as false.
            activity.startActivityForResult(intent, resultCode);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns intent to share given file, using custom mime type.
     *
     * @param file file to share
     * @param type mime type
     * @param title title of chooser
     * @param context context
     */
    public static Intent createShareIntent(File file, String type, final Context context, final String title) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = getUriForFile(file, context);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // setFlags replaces any existing flags; the read grant and the ClipData let the chosen
            // target open the content URI.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setClipData(new ClipData("", new String[]{type}, new ClipData.Item(uri)));
        } else {
            // Before API 24 a plain file URI is shared without a grant.
            uri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return Intent.createChooser(shareIntent, title);
    }
}
