package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The folder of background images and photos: the app's own "images" folder, where the image
 * loader (app.helpers.Sized) reads them. Files are named by the SHA-256 of their content, the name
 * under which sync uploads and downloads them.
 */
public final class Storage {

	private Storage() {
	}

	/**
	 * The image with this name, or the folder itself for a null name.
	 */
	public static File getImageFile(Context context, String name) {
		final File dir = new File(context.getFilesDir(), "images");
		return name == null ? dir : new File(dir, name);
	}

	/**
	 * Whether the image folder can be used (it is the app's own, so no permission is asked; false
	 * only when it can't be made).
	 */
	public static boolean hasStoragePermission(Context context) {
		final File dir = getImageFile(context, null);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * The file a texture attribute names: an absolute path as it is, else a file of the image
	 * folder; null for no name.
	 */
	public static File resolveFile(Context context, String id) {
		if (id == null || id.trim().length() == 0) {
			return null;
		}
		final File file = new File(id);
		return file.isAbsolute() ? file : getImageFile(context, id);
	}

	/**
	 * The file a camera app writes a new photo to, in the image folder; null when the folder can't
	 * be made.
	 */
	public static File getImageDir(Context context) {
		return hasStoragePermission(context) ? getImageFile(context, "camera.jpg") : null;
	}

	/**
	 * Points a capture intent at {@link #getImageDir(Context)} and lets the apps that answer it
	 * write there.
	 */
	public static void grantUriPermissions(Context context, Intent intent) {
		final File file = getImageDir(context);
		if (file == null) {
			return;
		}
		final Uri uri = FileShare.getUriForFile(file, context);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY)) {
			context.grantUriPermission(info.activityInfo.packageName, uri,
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

	/**
	 * Width and height (and type) of an image file, read without decoding its pixels.
	 */
	public static BitmapFactory.Options readImageBounds(File file) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		return options;
	}
}
