package export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import annotation.Painter;

import app.collision.Project;
import app.drawing.Resources2;
import app.helpers.FileShare;
import app.helpers.ItemListAdapter;
import app.helpers.Sized;
import app.math.PurchaseManager;

import com.ml.planik.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The export facade: writes the current level of a project as an image, PDF, DXF, SVG, CSV room
 * list or measurement JSON through the exporters of this package, and runs the editor's export
 * menu (format list, paid-access gate, save or share).
 */
public final class ImageRenderer {
	/**
	 * The export formats. IMAGE and IMAGE_FREE are the API's PNG images (full size for paying
	 * users, reduced otherwise); PNG is a plain PNG; IMAGE_PNG and IMAGE_JPEG are the menu's
	 * images.
	 */
	public enum ExportFormat {
		IMAGE("png", "image/png"),
		IMAGE_FREE("png", "image/png"),
		IMAGE_PNG("png", "image/png"),
		IMAGE_JPEG("jpg", "image/jpeg"),
		PNG("png", "image/png"),
		JSON("json", "application/json"),
		DXF("dxf", "application/dxf"),
		SVG("svg", "image/svg+xml"),
		PDF("pdf", "application/pdf"),
		CSV("csv", "text/csv");

		public final String extension;
		public final String mimeType;

		ExportFormat(String extension, String mimeType) {
			this.extension = extension;
			this.mimeType = mimeType;
		}

		/** True for the formats that need paid access (the others need a purchase or nothing). */
		public boolean needsPaidAccess() {
			return this == DXF || this == SVG || this == PDF || this == CSV;
		}
	}

	/** Size schemes of BitmapExporter: a preset index ("0" is 2048 px) or "WxH". */
	private static final String FULL_SIZE = "0";
	private static final String FREE_SIZE = "3";

	private static File cacheDir;

	private ImageRenderer() {
	}

	/**
	 * Directory for temporary export files: the app's cache directory once a context has been
	 * seen, the system temporary directory before.
	 */
	public static File cacheDir() {
		return cacheDir != null ? cacheDir : new File(System.getProperty("java.io.tmpdir"));
	}

	private static void noteContext(Context context) {
		if (context != null && context.getCacheDir() != null) cacheDir = context.getCacheDir();
	}

	/** A file name without characters that file systems or share targets refuse. */
	public static String sanitizeFileName(String name) {
		if (name == null) return "plan";
		String s = name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]+", "_");
		return s.length() == 0 ? "plan" : s;
	}

	/** The base name of export files of the project: its name, made safe for files. */
	public static String getBaseName(Project project) {
		return sanitizeFileName(project == null ? null : project.getTitle());
	}

	/**
	 * The document a document picker returned (ACTION_CREATE_DOCUMENT), with write access kept;
	 * its folder becomes the default export directory. Null without a document.
	 */
	public static Uri getResultUri(Intent data, Context context) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) return null;
		try {
			context.getContentResolver().takePersistableUriPermission(uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} catch (RuntimeException e) {
			// not a persistable document; it is still writable for now
		}
		String s = uri.toString();
		int slash = s.lastIndexOf("%2F");
		if (slash > 0) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("defaultExportDirectory", s.substring(0, slash)).apply();
		}
		return uri;
	}

	/**
	 * Exports the current level of the project into the file. The purchase manager is not asked
	 * here: callers choose the format it allows (IMAGE or IMAGE_FREE).
	 *
	 * @return true when the export is complete
	 */
	public static boolean render(Project plan, Context context, ExportFormat format, PurchaseManager pm, File file) throws IOException {
		noteContext(context);
		OutputStream out = new FileOutputStream(file);
		try {
			return export(plan, context, format, out, readOptions(context, false)).isComplete();
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the export to the stream.
	 */
	static Exporter export(Project plan, Context context, ExportFormat format, OutputStream out, Painter.Options options) throws IOException {
		// SVG texts are measured on the default surface; without a started UI there is none yet.
		if (Resources2.defaultCanvas == null) Resources2.defaultCanvas = new Sized(new Paint(Paint.ANTI_ALIAS_FLAG), null, context, null);
		Exporter exporter;
		switch (format) {
			case JSON:
				exporter = new JsonExporter(context, out, plan);
				break;
			case CSV:
				exporter = new XmlExporter(context, out, plan);
				break;
			case DXF:
				exporter = new DxfExporter(context, out, plan);
				break;
			case SVG:
				exporter = new ScaledExporter(context, out, plan, options);
				break;
			case PDF:
				exporter = new PdfExporter(context, out, plan, options);
				break;
			case IMAGE_FREE:
				exporter = new BitmapExporter(context, out, plan, format, new Painter.ScaledPainter(1.0, options), FREE_SIZE);
				break;
			case IMAGE:
				exporter = new BitmapExporter(context, out, plan, format, new Painter.ScaledPainter(1.0, options), FULL_SIZE);
				break;
			default:
				exporter = new BitmapExporter(context, out, plan, format, new Painter.ScaledPainter(1.0, options), imageSize(context));
		}
		exporter.exportDocument();
		out.flush();
		return exporter;
	}

	private static String imageSize(Context context) {
		if (context == null) return FULL_SIZE;
		String size = PreferenceManager.getDefaultSharedPreferences(context).getString("imageSize", FULL_SIZE);
		return size == null || size.length() == 0 ? FULL_SIZE : size;
	}

	/**
	 * The export style from the settings, or the plain view style when asked to keep the view.
	 */
	private static Painter.Options readOptions(Context context, boolean keepView) {
		if (keepView || context == null) return new Painter.Options();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Painter.StyleParser.parseStyle(prefs.getString("exportStyle", null));
	}

	/**
	 * Whether the purchase state allows the format: DXF, SVG, PDF and CSV need paid access, the
	 * menu's images a purchase or paid access.
	 */
	public static boolean isAllowed(ExportFormat format, PurchaseManager pm) {
		if (format.needsPaidAccess()) return pm != null && pm.hasPaidAccess();
		if (format == ExportFormat.IMAGE_PNG || format == ExportFormat.IMAGE_JPEG || format == ExportFormat.IMAGE)
			return pm != null && (pm.hasPurchases() || pm.hasPaidAccess());
		return true;
	}

	/**
	 * The export of the editor's menu. A format the purchase state does not allow falls back to
	 * the free image (a reduced PNG). With keepSettings the file is saved into the export folder
	 * and shown to the media scanner; otherwise it goes to the share chooser. keepView exports the
	 * plan as shown instead of in the export style.
	 *
	 * @return the written file, or null when the export failed
	 */
	public static File runExport(Project plan, Activity activity, ExportFormat format, PurchaseManager pm, boolean keepSettings, boolean keepView) {
		noteContext(activity);
		if (!isAllowed(format, pm)) format = ExportFormat.IMAGE_FREE;
		String name = getBaseName(plan) + "." + format.extension;
		File file = FileShare.getFileInDirectory(activity, name, keepSettings);
		if (file == null) return null;
		boolean complete;
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				complete = export(plan, activity, format, out, readOptions(activity, keepView)).isComplete();
			} finally {
				out.close();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			complete = false;
		}
		if (!complete) {
			Toast.makeText(activity, R.string.unexpected_error, Toast.LENGTH_LONG).show();
			return null;
		}
		if (keepSettings) {
			FileShare.scanMediaFile(Uri.fromFile(file), activity);
			Toast.makeText(activity, file.getPath(), Toast.LENGTH_LONG).show();
		} else {
			try {
				activity.startActivity(FileShare.createShareIntent(file, format.mimeType, activity,
						activity.getString(R.string.share_subject) + " " + getBaseName(plan)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, R.string.error_no_share_target, Toast.LENGTH_LONG).show();
			}
		}
		return file;
	}

	/**
	 * Opens the export menu: the list of formats; a choice goes through the paid-access gate of
	 * ExportFormatListener to runExport.
	 */
	public static AlertDialog showExportDialog(Activity activity, Project plan, PurchaseManager pm, boolean keepSettings, boolean keepView) {
		final ItemListAdapter adapter = new ItemListAdapter(activity) {
			{
				addItem(new ListItem(ExportFormat.IMAGE_PNG, R.string.entry_name_png, R.drawable.ic_conversion));
				addItem(new ListItem(ExportFormat.IMAGE_JPEG, R.string.entry_name_jpeg, R.drawable.ic_conversion));
				addItem(new ListItem(ExportFormat.PDF, R.string.entry_name_pdf, R.drawable.ic_conversion));
				addItem(new ListItem(ExportFormat.DXF, R.string.entry_name_dxf, R.drawable.ic_conversion));
				addItem(new ListItem(ExportFormat.SVG, R.string.entry_name_svg, R.drawable.ic_conversion));
				addItem(new ListItem(ExportFormat.CSV, R.string.entry_name_csv, R.drawable.ic_conversion));
			}
		};
		AlertDialog[] dialogs = new AlertDialog[1];
		View content = LayoutInflater.from(activity).inflate(R.layout.dialog_item_list, null);
		ListView list = content.findViewById(R.id.list_view);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ExportFormatListener(dialogs, adapter, pm, activity, plan, keepSettings, keepView));
		dialogs[0] = new AlertDialog.Builder(activity)
				.setTitle(keepSettings ? R.string.title_save_as : R.string.title_share)
				.setView(content)
				.show();
		return dialogs[0];
	}
}
