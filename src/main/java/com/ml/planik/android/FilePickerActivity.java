/*
 * Lets the user pick a project or library file from external storage and returns its absolute path
 * to the caller. onCreate chooses a FileType from the launching intent and builds a list backed by
 * FileAdapter. Once storage permission is held, it runs FileScanTask, which walks the storage tree
 * on a background thread and feeds matching files to the adapter in batches. Each row's thumbnail
 * comes through ThumbnailLoader from BitmapLoader, which parses the file into a Project and
 * renders a preview, or decodes an image embedded in the file. Tapping a row finishes with
 * RESULT_OK and the path under "file"; the Up button finishes with RESULT_CANCELED.
 */
package com.ml.planik.android;

import app.math.StreamUtils;

import images.BitmapUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Base64InputStream;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ml.planik.android.activity.userlib.LibraryXmlHandler;

import app.tools.FloorplanLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.SAXParserFactory;

import app.collision.Project;
import app.collision.Bounds;

import org.json.JSONObject;

import annotation.BoundingBox;
import annotation.Painter;

import export.BitmapExporter;

import app.project.source.ActivityHost;

public class FilePickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	/**
	 * Builds a thumbnail for one file, with the parsing strategy chosen by the FileType fixed at
	 * construction.
	 */
	private static class BitmapLoader implements ThumbnailLoader.Source {
		private final Context context;
		private final FileType fileType;
		/**
		 * Shared by every library load, so loadBitmap clears its path before each parse; otherwise
		 * a later file would reuse the first file's model.
		 */
		private final PathCapture pathCapture = new PathCapture();
		private final LibraryXmlHandler libraryListener = new LibraryXmlHandler(pathCapture);
		private final int thumbnailSize;

		private BitmapLoader(FileType fileType, Context context) {
			this.fileType = fileType;
			this.context = context;
			thumbnailSize = context.getResources().getDimensionPixelSize(2131166004);
		}

		@Override
		public void onError(Exception e) {
		}

		@Override
		public Bitmap getBitmap(Object id) {
			// The id handed over by ThumbnailLoader is cast to String and used as the file name.
			return loadBitmap((String) id);
		}

		/**
		 * Renders the model at twice the thumbnail size. The aspect ratio is used as width over
		 * height and clamped to the range 0.333 to 3. For example, with thumbnailSize 64 the long
		 * side is 128: a ratio of 2 gives 128x64, a ratio of 5 is clamped to 3 and gives 128x42,
		 * and a ratio of 0.5 gives 64x128.
		 */
		private Bitmap renderPreview(Project model) {
			BitmapExporter modelRenderer = new BitmapExporter(context, null, model, null, new Painter.Settings(),
					"0");
			BoundingBox dim = modelRenderer.view;
			double zoom = 1;
			// An empty view keeps zoom at 1, which yields a square preview.
			if (!dim.isEmpty()) {
				zoom = dim.padIfDegenerate().getAspectRatio();
			}
			int width;
			int height;
			int previewSize = thumbnailSize * 2;
			// keep the aspect ratio between 1:3 and 3:1
			if (zoom > 1) {
				if (zoom > 3) {
					zoom = 3;
				}
				width = previewSize;
				height = (int) (width / zoom);
			} else {
				if (zoom < 0.333) {
					zoom = 0.333;
				}
				height = previewSize;
				width = (int) (height * zoom);
			}
			// renderBitmap delivers its result through this one-slot array rather than a return
			// value.
			Bitmap[] preview = new Bitmap[1];
			modelRenderer.renderBitmap(width, height, null, 100, preview, true);
			return preview[0];
		}

		/**
		 * Returns null instead of throwing when a file cannot be read or parsed, because every
		 * exception is caught, so a broken file simply shows no thumbnail.
		 */
		public Bitmap loadBitmap(String filename) {
			switch (fileType) {
			case PROJECT: {
				DataInputStream in = null;
				try {
					in = new DataInputStream(new FileInputStream(filename));
					// Binary projects start with a header whose length readHeaderSize reports; it
					// is skipped so the parser sees only the model data.
					if (filename.toLowerCase().endsWith(".fpb")) {
						int size = ActivityHost.ProjectWriter.readHeaderSize(filename);
						if (size > 0) {
							in.skip(size);
						}

						Project model = new Project();
						FloorplanLoader.parseStream(in, model, new Bounds());
						return renderPreview(model);
					}

					StringBuilder builder = new StringBuilder();
					byte[] rawSettingsXml = null;
					// Text projects either start directly with '{' as plain JSON, or with a
					// directory of length-prefixed parts that precedes the JSON. The byte consumed
					// here is put back into the builder in the JSON case.
					char first = (char) in.readByte();
					if ('{' == first) {
						// JSON
						builder.append('{');
					} else {
						// file directory
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						// Directory layout: an int count, then for each part a long size followed
						// by that many bytes. Only the first non-empty part is captured; parts of
						// size 0 carry no bytes.
						int entries = in.readInt();
						for (int i = 0; i < entries; i++) {
							long size = in.readLong();
							if (size > 0) {
								if (rawSettingsXml == null) {
									// keep the first part, decoded below as an image
									StreamUtils.copy(in, os, size);
									os.flush();
									rawSettingsXml = os.toByteArray();
								} else {
									// skip remaining parts
									in.skipBytes((int) size);
								}
							}
						}
					}
					// Everything after the directory, or after the opening brace, is read as JSON
					// text line by line.
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					String data;
					while ((data = reader.readLine()) != null) {
						builder.append(data);
						builder.append('\n');
					}

					JSONObject json = new JSONObject(builder.toString());
					// A Base64 model under "data" takes priority; the captured part is decoded
					// only when that field is missing.
					data = json.optString("data", null);
					if (data == null) {
						if (rawSettingsXml == null) {
							return null;
						}
						BitmapFactory.Options lowResOption = new BitmapFactory.Options();
						// The first decode reads only the dimensions, so the target size and
						// sample size can be chosen before any pixels are allocated.
						lowResOption.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(rawSettingsXml, 0, rawSettingsXml.length, lowResOption);
						if (lowResOption.outWidth <= 0 || lowResOption.outHeight <= 0) {
							return null;
						}
						int width;
						int height;
						// Fits the longer side to thumbnailSize and keeps the ratio with integer
						// math. For example, an 800x400 image with thumbnailSize 64 gives 64x32.
						if (lowResOption.outWidth > lowResOption.outHeight) {
							width = thumbnailSize;
							height = thumbnailSize * lowResOption.outHeight / lowResOption.outWidth;
						} else {
							height = thumbnailSize;
							width = thumbnailSize * lowResOption.outWidth / lowResOption.outHeight;
						}
						lowResOption.inSampleSize = BitmapUtils.calculateInSampleSize(lowResOption, width, height);
						lowResOption.inJustDecodeBounds = false;
						Bitmap original = BitmapFactory.decodeByteArray(rawSettingsXml, 0, rawSettingsXml.length,
								lowResOption);
						// inSampleSize only reduces by a coarse factor, so the decoded bitmap is
						// scaled to the exact target size here.
						return Bitmap.createScaledBitmap(original, width, height, true);
					}
					Project model = new Project();
					FloorplanLoader.parseStream(new Base64InputStream(new ByteArrayInputStream(data.getBytes()),
							Base64.NO_WRAP), model, new Bounds());
					return renderPreview(model);
				} catch (Throwable e) {
					e.printStackTrace();
					return null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			case LIBRARY: {
				InflaterInputStream in = null;
				try {
					in = new InflaterInputStream(new FileInputStream(filename));
					pathCapture.path = null;
					SAXParserFactory.newInstance().newSAXParser().parse(in, libraryListener);
					Project model = new Project();
					// The first entry's model string is loaded as a level. If the file has no
					// entry, path stays null, and the resulting exception is caught below, which
					// yields no thumbnail.
					FloorplanLoader.loadLevel(new ByteArrayInputStream(pathCapture.path.getBytes()), model,
							new Bounds());
					return renderPreview(model);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			default:
				// Reached only if FileType gains a constant that this switch does not handle.
				throw new IllegalStateException();
			}
		}
	}

	/**
	 * List adapter over the scanned files; its entries list is filled only by FileScanTask's
	 * UI-thread callbacks.
	 */
	private static class FileAdapter extends BaseAdapter {
		private final List entries = new ArrayList();
		private final LayoutInflater inflater;
		private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		private final BitmapLoader bitmapLoader;
		private final ThumbnailLoader thumbnails = new ThumbnailLoader();

		private FileAdapter(Context context, BitmapLoader bitmapLoader) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.bitmapLoader = bitmapLoader;
		}

		/**
		 * Linear search by stable id, used by onItemClick so that the selection does not depend on
		 * list position.
		 */
		private FileEntry findById(long id) {
			for (Object file : entries) {
				FileEntry entry = (FileEntry) file;
				if (entry.id == id) {
					return entry;
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return ((FileEntry) entries.get(position)).id;
		}

		@Override
		public boolean hasStableIds() {
			// Valid because each FileEntry gets a unique id from a process-wide counter when it is
			// constructed.
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileEntry entry = (FileEntry) entries.get(position);
			// Reuses the recycled row when one is given, so the thumbnail request below must
			// always overwrite whatever that row showed before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.filepickeritem, parent, false);
			}

			ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
			TextView fileName = convertView.findViewById(R.id.filename);
			TextView fileDate = convertView.findViewById(R.id.filedate);

			fileName.setText(entry.displayName);
			fileDate.setText(dateFormat.format(entry.modified));
			thumbnails.load(entry.id, entry.path, thumbnail, bitmapLoader);

			return convertView;
		}
	}

	private static class FileEntry {
		private static long nextId;

		private final long id;
		private final Date modified;
		private final String path;
		private final String displayName;

		{
			// Runs before the constructor body, so every entry gets the next counter value
			// whichever constructor is used.
			id = nextId++;
		}

		private FileEntry(File file, int maxPathPrefix) {
			modified = new Date(file.lastModified());
			path = file.getAbsolutePath();
			// Strips the storage root and its separator. For example, with a root of
			// "/storage/emulated/0" the prefix is 20, so "/storage/emulated/0/plans/a.fpc" is
			// shown as "plans/a.fpc".
			displayName = path.substring(maxPathPrefix);
		}
	}

	private static class FileScanTask extends AsyncTask<Void, Void, Void> {
		private int maxPathPrefix;
		private final FileType fileType;
		private final FileAdapter adapter;
		/**
		 * Collects matches on the background thread until they are moved into the adapter on the
		 * UI thread; access to it is guarded by its own lock.
		 */
		private final List pending = new ArrayList();

		private long lastPublishTime;

		private FileScanTask(FileType fileType, FileAdapter adapter) {
			this.fileType = fileType;
			this.adapter = adapter;
		}

		/**
		 * Recurses depth-first through every directory. A null argument or a directory that cannot
		 * be listed is skipped rather than treated as an error.
		 */
		private void scanDirectory(File directory) {
			if (directory == null) {
				return;
			}
			if (directory.isDirectory()) {
				File[] children = directory.listFiles();
				if (children != null) {
					int len = children.length;
					for (int i = 0; i < len; i++) {
						scanDirectory(children[i]);
					}
				}
			} else {
				if (fileType.matchesExtension(directory)) {
					synchronized (pending) {
						pending.add(new FileEntry(directory, maxPathPrefix));
					}
					// Publishes in batches so the list refreshes in chunks rather than once per
					// file; after each publish the timestamp starts a new 500 ms window.
					if ((lastPublishTime == 0 && pending.size() > 20)
							|| (System.currentTimeMillis() - lastPublishTime > 500)) {
						publishProgress();
						lastPublishTime = System.currentTimeMillis();
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			File storage = Environment.getExternalStorageDirectory();
			// Adds 1 so the path separator after the root is dropped from display names as well.
			maxPathPrefix = storage.getAbsolutePath().length() + 1;
			scanDirectory(storage);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Flushes whatever arrived after the last progress publish.
			if (!pending.isEmpty()) {
				adapter.entries.addAll(pending);
				pending.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			synchronized (pending) {
				adapter.entries.addAll(pending);
				pending.clear();
			}
			adapter.notifyDataSetChanged();
		}
	}
    /**
     * Builds the launch intent. Only the numeric typeCode is passed, and onCreate maps it back
     * with findByType.
     */
    public static Intent createIntent(Context context, FileType type) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra("type", type.typeCode);
        return intent;
    }

	// keeps the model data of the first item found in a library file
	private static class PathCapture implements LibraryXmlHandler.EntryListener {
		private String path;

		@Override
		public void onEntry(String elementName, String color, String borderless) {
			// Only the first entry wins; later entries in the same file are ignored until
			// loadBitmap resets path.
			if (path == null) {
				path = borderless;
			}
		}

		@Override
		public void onVersion(int index) {
		}

	}

	public enum FileType {
		PROJECT(0, 2131886842, ".fpc", ".fpb"), LIBRARY(1, 2131886841,
				".fpl");

		private final int typeCode;
		private final String[] extensions;
		private final int titleResId;

		FileType(int typeCode, int titleResId, String... extensions) {
			this.typeCode = typeCode;
			this.extensions = extensions;
			this.titleResId = titleResId;
		}

		/**
		 * An unknown code, including the -1 default used when the extra is absent, falls back to
		 * PROJECT.
		 */
		private static FileType findByType(int index) {
			for (FileType result : FileType.values()) {
				if (result.typeCode == index) {
					return result;
				}
			}
			return PROJECT;
		}

		/**
		 * Compares against the lowercased name, so "PLAN.FPC" matches ".fpc".
		 */
		private boolean matchesExtension(File f) {
			for (String extension : extensions) {
				if (f.getName().toLowerCase().endsWith(extension)) {
					return true;
				}
			}
			return false;
		}
	}

	private FileAdapter adapter;
	private FileScanTask scanTask;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileEntry selected = adapter.findById(id);
		if (selected != null) {
			Intent data = new Intent();
			data.putExtra("file", selected.path);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();
		}
		// Consumes every menu item; only Up has an effect.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starts the scan only when the result concerns the import permission.
		if (PermissionHelper.handleResult(this, findViewById(R.id.content), requestCode,
				grantResults) == PermissionHelper.PermissionType.IMPORT) {
			startScan();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.activity_filepicker);

		// Reads the code written by createIntent; a missing extra defaults to -1.
		FileType fileType = FileType.findByType(getIntent().getIntExtra("type", -1));
		setTitle(fileType.titleResId);

		ListView fileList = findViewById(R.id.filepickerlist);
		adapter = new FileAdapter(this, new BitmapLoader(fileType, this));
		fileList.setAdapter(adapter);
		fileList.setOnItemClickListener(this);
		scanTask = new FileScanTask(fileType, adapter);
		// Without permission, the scan waits for onRequestPermissionsResult.
		if (PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.IMPORT)) {
			startScan();
		}
	}

	/**
	 * The task is created once in onCreate, and an AsyncTask can be executed only once, so this
	 * must run at most once per activity instance.
	 */
	private void startScan() {
		scanTask.execute();
	}
}
