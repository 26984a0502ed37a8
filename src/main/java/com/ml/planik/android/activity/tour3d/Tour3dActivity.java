/*
 * Hosts a 3D walkthrough of a floor plan: onCreate parses the plan from the launch intent, builds
 * a StyleTool, and hands both to the GL view, whose renderer calls back here. Picks on meshes go
 * through isPickable into the StyleTool, which drives the undo/redo/selection menu items and the
 * color picker. Image and model exports start from the share dialog. They pass through purchase
 * checks and, optionally, a document picker, then finish in saveImage or ExportTask. Callbacks
 * from render threads are posted to the UI thread with runOnUiThread. finish returns the camera
 * state and the style changes to the caller.
 */
package com.ml.planik.android.activity.tour3d;

import app.render.torus.RenderSettings;
import app.render.torus.SceneBuilder;

import app.render.torus.LayerRenderer;

import app.math.PurchaseManager;

import app.helpers.PrefsStore;
import app.helpers.ItemListAdapter;
import app.helpers.PlanDatabase;
import app.helpers.FileShare;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ml.planik.android.BannerAdManager;
import com.ml.planik.android.HelpActivity;
import com.ml.planik.android.NonClickableToolbar;
import com.ml.planik.android.PermissionHelper;
import com.ml.planik.android.PlanikApplication;
import com.ml.planik.android.R;
import com.ml.planik.android.ShopActivity;
import com.ml.planik.android.ToolbarHelper;

import com.ml.planik.view.colorpicker.ColorPickerPopup;
import com.ml.planik.view.colorpicker.HsvPicker;

import strings.share.LogTemplates;

import app.tools.FloorplanLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import labels.dialog.ShareKeys;

import app.collision.Level;
import app.collision.Bounds;
import app.collision.Project;

import app.drawing.Resources2;
import colors.ColorDialogs;
import export.ImageRenderer;
import app.project.source.ActivityHost;
import app.style.StyleTool;

public class Tour3dActivity extends AppCompatActivity implements LayerRenderer.RenderCallback, HsvPicker.SelectionListener,
		StyleTool.Listener, Renderer3d.RenderCallback {

	/**
	 * Static, so the camera message is reported at most once per process, not once per activity
	 * instance.
	 */
	private static boolean cameraLogged;
	
	private MyGLSurfaceView glView;
	private ActionBarDrawerToggle drawerToggle;
	private ActivityHost launchParams;
	private LayerRenderer layerRenderer;
	private DrawerLayout drawerLayout;
	private View progressOverlay;
	private Project level;
	/**
	 * Set by the first onGlError so later GL errors do not queue more toasts or more finish calls.
	 */
	private boolean failed;
	private StyleTool styleTool;
	private ColorPickerPopup colorPicker;
	private Toolbar toolbar;
	/**
	 * The four flags cache the menu visibility last applied in onPrepareOptionsMenu, so refresh
	 * can tell when the menu must be rebuilt.
	 */
	private boolean redoVisible;

	private boolean undoVisible;

	private boolean cancelVisible;

	private boolean pasteVisible;

	private BannerAdManager adManager;

	/**
	 * Marks the activity busy before asking the GL view to render. The bitmap comes back through
	 * saveImage, which clears the busy state.
	 */
	private void exportImage(final boolean asShare, Uri destination) {
		onBusyChanged(true, false, null);
		glView.loadFromUri(asShare, destination);
	}

	private void exportModel(final boolean asShare, Uri destination) {
		// Without paid access, the default plan from PlanDatabase is exported in place of the
		// user's project, and only its current level.
		final boolean demo = !PurchaseManager.getInstance(PrefsStore.getInstance(this)).hasPaidAccess();
		onBusyChanged(true, false, null);
		Project data = level;
		Set<Integer> levels = new HashSet<>();

		// Prepare data
		if (demo) {
			data = PlanDatabase.createDefaultPlan();
			levels.add(data.getCurrentLevel().getId());
		} else {
			// With paid access, only levels currently visible in the layer renderer are exported.
			// For example, with levels 1 to 3 and level 2 hidden, the set is {1, 3}.
			for (Level lv: data.getLevels()) {
				if (layerRenderer.isLayerVisible(lv.getId())) {
					levels.add(lv.getId());
				}
			}
		}
		new ExportTask(Tour3dActivity.this, levels, data, asShare, destination).execute();
	}

	/**
	 * Menu items may be absent from the inflated menu, so a missing item is skipped rather than
	 * dereferenced.
	 */
	private static void setMenuItemVisible(Menu menu, int item, boolean visible) {
		MenuItem mit = menu.findItem(item);
		if (mit != null) mit.setVisible(visible);
	}

	private void startImageExport(boolean asShare) {
		PurchaseManager pm = PurchaseManager.getInstance(PrefsStore.getInstance(this));
		// When createDocument returns true, export waits for onActivityResult with code 1002 and
		// then writes to the chosen Uri. Otherwise it starts at once with a null destination.
		if (pm.hasPurchases() || pm.hasPaidAccess()) {
			if (!asShare || !FileShare.createDocument(this, ImageRenderer.getBaseName(this.level) + ".jpg",
						"image/jpeg", 1002))
				exportImage(asShare, null);
		} else {
			// Users with neither purchases nor paid access get a dialog offering the pricing help
			// page or a BASIC purchase. The purchase result (1001 or 1000) reopens the share
			// dialog in onActivityResult.
			new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirmation)
				.setMessage(R.string.msg_demo)
				.setNeutralButton(R.string.msg_demo_button_mode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tour3dActivity.this.startActivity(new Intent(Tour3dActivity.this, HelpActivity.class)
							.putExtra("page", "pricing.html"));
					}
				})
				.setPositiveButton(R.string.msg_demo_full, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShopActivity.startPurchase(Tour3dActivity.this, PurchaseManager.Product.BASIC, asShare ? 1001 : 1000);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		}

	}

	/**
	 * priced is true when the user chose to go ahead from the demo dialog, which skips the
	 * paid-access check. Without paid access, exportModel then substitutes the default plan.
	 */
	private void startModelExport(boolean priced, final boolean asShare) {
		PurchaseManager pm = PurchaseManager.getInstance(PrefsStore.getInstance(this));
		// As with images, a true createDocument defers the export to the 1003 result handler.
		if (priced || pm.hasPaidAccess()) {
			if (!asShare || !FileShare.createDocument(this, ImageRenderer.getBaseName(this.level) + ".zip",
					"application/zip", 1003))
				exportModel(asShare, null);
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.title_confirmation).setMessage(R.string.msg_demo)
				.setNeutralButton(R.string.msg_demo_button_mode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tour3dActivity.this.startActivity(new Intent(Tour3dActivity.this, HelpActivity.class)
								.putExtra("page", "pricing.html"));
					}
				})
				.setPositiveButton(R.string.msg_demo_full, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShopActivity.startPurchase(Tour3dActivity.this, PurchaseManager.Product.FULL, asShare ? 1001 : 1000);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.setNeutralButton(R.string.msg_demo_button_full, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startModelExport(true, asShare);
					}
				})
				.show();
		}
	}

	private void initAdManager() {
		this.adManager = new BannerAdManager(this, R.id.banner_layout, "", -1);
	}

	/**
	 * Anchors the popup at the toolbar's on-screen top plus the NonClickableToolbar offset. The
	 * cast requires the toolbar view to be that class.
	 */
	private void showColorPicker(int x) {
		int[] loc = new int[2];
		toolbar.getLocationOnScreen(loc);
		int offset = ((NonClickableToolbar)toolbar).offset;
		colorPicker.show(x, Gravity.TOP | Gravity.RIGHT, loc[1] + offset);
	}

	@Override
	public void onRenderFailed() {
		// Called from the renderer, so the toast is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(Tour3dActivity.this, R.string.msg_render_failed, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void setColors(int[] colorIds) {
		// A null array means a free color choice: the popup is created lazily and shown for the
		// current style id. Otherwise a dialog offers the given color ids.
		if (colorIds == null) {
			if (colorPicker == null) {
				colorPicker = new ColorPickerPopup(this, glView, this);
			}
			showColorPicker(styleTool.getCurrentId());
		} else {
			ColorDialogs.show(this, colorIds, -1, styleTool);
		}
	}

	@Override
	public void saveImage(final Bitmap bitmap, final boolean asShare, final Uri destination) {
		// Writing and sharing run on the UI thread. Every early return clears the busy overlay so
		// the progress view does not stay up.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				OutputStream os = null;
				File file = null;
				try {
					// With no destination Uri, a file is created in the app's directory named
					// after the plan plus "_3d.jpg". A null file aborts the save.
					if (destination == null) {
						file = FileShare.getFileInDirectory(Tour3dActivity.this,
								ImageRenderer.getBaseName(level) + "_3d.jpg", asShare);
						if (file == null) {
							onBusyChanged(false, false, null);
							return;
						}
						os = new FileOutputStream(file);
					} else {
						os = getContentResolver().openOutputStream(destination);
					}
					if (os == null) {
						onBusyChanged(false, false, null);
						return;
					}
					// Compresses as JPEG at quality 85, then recycles the bitmap, so it cannot be
					// drawn or reused after this point.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
					os.flush();
					bitmap.recycle();
					onBusyChanged(false, false, null);
				} catch (IOException e) {
					e.printStackTrace();
					onBusyChanged(false, false, null);
					return;
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// When asShare is true, the result is registered with the media scanner and, for a
				// local file, its path is shown. When it is false, a share intent is started for
				// the file.
				if (asShare) {
					FileShare.scanMediaFile(file != null ? Uri.fromFile(file) : destination, Tour3dActivity.this);
					if (file != null) {
						Toast.makeText(Tour3dActivity.this, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
					}
				} else {
					try {
						startActivity(FileShare.createShareIntent(file, LogTemplates.shareType,
								Tour3dActivity.this,
								getResources().getString(R.string.share_subject) + " " + level.getTitle()));
					} catch (ActivityNotFoundException e) {
						Toast.makeText(Tour3dActivity.this, R.string.error_no_share_target, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
	}
	@Override
	public void onGlError(final int what, final String id) {
		// The flag is set after posting, so only the first error on a given activity shows a
		// toast, reports the log and finishes.
		if (!failed) runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Tour3dActivity.this,
						what == GLES20.GL_OUT_OF_MEMORY ? R.string.msg_out_of_memory : R.string.gl_error,
						Toast.LENGTH_LONG).show();
				PlanikApplication.reportLog("TOUR3d: " + what + " @ " + id, Tour3dActivity.this, -1);
				finish();
			}
		});
		failed = true;
	}

	@Override
	public void finish() {
		// The caller always gets back the "level" extra it sent. Camera state and style changes
		// are added only when the GL view was created, meaning onCreate got past its early exits.
		Intent i = new Intent().putExtra("level", getIntent().getIntExtra("level", -1));

		if (glView == null) {
			setResult(RESULT_CANCELED, i);
		} else {
			glView.saveToIntent(i);
			// true is passed here while onSaveInstanceState passes false. The StyleTool decides
			// what each form of the descriptors contains.
			i.putExtra("changes", styleTool.getStyleDescriptors(true));
			setResult(RESULT_OK, i);
		}
		super.finish();
	}
	
	@Override
	public void onBusyChanged(final boolean busy, final boolean error, final String reason) {

		// May be called from render or export threads, so view changes are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressOverlay.setVisibility(busy ? View.VISIBLE : View.GONE);
				// An error flag is shown as out of memory and closes the tour. A non-null reason
				// shows a generic error and also closes it.
				if (error) {
					Toast.makeText(Tour3dActivity.this, R.string.msg_out_of_memory, Toast.LENGTH_LONG).show();
					finish();
				} else if (reason != null) {
					Toast.makeText(Tour3dActivity.this, R.string.unexpected_error, Toast.LENGTH_LONG).show();
					// Reasons containing this exact text are not forwarded to the logger, though
					// the tour still closes.
					if (!reason.contains("TOUR3d: 1285 @ b.d#11")) {
						Resources2.logger.log(reason, Tour3dActivity.this, -1);
					}
					finish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 and 1001 return from the purchase flow and reopen the share or save dialog. 1002
		// and 1003 return from the document picker and export to the chosen Uri.
		if (requestCode == 1000) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				showShareDialog(false);
			}
		} else if (requestCode == 1001) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				showShareDialog(true);
			}
		} else if (requestCode == 1003) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				exportModel(true, ImageRenderer.getResultUri(data, this));
			}
		} else if (requestCode == 1002) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				exportImage(true, ImageRenderer.getResultUri(data, this));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the drawer, then the color picker, then clears the style selection.
		// Only when none of these applies does it leave the activity.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
			return;
		} else if (colorPicker != null && colorPicker.isShowing()) {
			colorPicker.dismiss();
			return;
		} else if (styleTool.hasSelection()) {
			styleTool.select(null);
			refresh();
			// Clearing the depth sorter before requestRender makes the next frame re-sort without
			// the deselected object.
			layerRenderer.depthSorter.clear();
			glView.requestRender();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int sdkVersion = Build.VERSION.SDK_INT;
		boolean adsEnabled;

		super.onCreate(savedInstanceState);

		// Resources2 is initialized before anything else that may use it.
		Resources2.initialize(this);
		
		failed = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Render settings are static and read from preferences on each create, so changes in
		// showCameraControlsDialog carry over to the next tour.
		RenderSettings.symbolsVisible = sp.getBoolean("symbolsVisible", true);
		RenderSettings.cameraControls = sp.getInt("tour3dCameraControls", 0);
		
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is ES 2.0. A
		// device below that, or with no configuration info, is told and closed.
		if (info == null || info.reqGlEsVersion < 0x20000) {
			Toast.makeText(this, "Your device does not support OpenGl ES 2.0", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		this.launchParams = ActivityHost.fromIntent(getIntent(), this);
		// The "level" extra is required: a missing value (-1) or an empty launch source ends the
		// activity before any view is set up.
		long pid = getIntent().getIntExtra("level", -1);

		if (launchParams.isEmpty() || pid < 0) {
			finish();
			return;
		}

		this.level = new Project();
		// Parses the plan into a fresh Project. Parse failure closes the activity before the
		// StyleTool or views exist, which is why finish checks glView for null.
		if (!FloorplanLoader.parseStream(launchParams.openStream(), this.level, new Bounds())) {
			Toast.makeText(this, R.string.error_opening_file, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		PurchaseManager pm = PurchaseManager.getInstance(PrefsStore.getInstance(this));
		// History and position come from onSaveInstanceState, so undo/redo survives recreation.
		// Both are null on a first launch.
		this.styleTool = new StyleTool(this, savedInstanceState == null ? null : savedInstanceState.getStringArray("history"),
				savedInstanceState == null ? null : savedInstanceState.getInt("historyPosition"), level, pm);
		level.setCurrentLevel(pid);
		setContentView(R.layout.activity_tour3d);
		progressOverlay = findViewById(R.id.progress_overlay);

		glView = (MyGLSurfaceView)findViewById(R.id.glsurfaceview);
		glView.setFocusable(true);
		// The renderer needs the StyleTool and this activity as callbacks, so the StyleTool must
		// be created first.
		layerRenderer = glView.initRenderer(this.level, getIntent(), savedInstanceState, this, this, styleTool);

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View drawerView) {
				// Banner ads are hidden while the drawer is open and shown again when it closes.
				// The manager is null when ads are off.
				super.onDrawerOpened(drawerView);
				if (adManager != null) adManager.hide();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (adManager != null) adManager.show();
			}
		};
		drawerToggle.syncState();
		drawerLayout.addDrawerListener(drawerToggle);
		
		ListView drawerList = (ListView)findViewById(R.id.list);
		
		OptionsAdapter adapter = new OptionsAdapter(this, level, layerRenderer);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(adapter);
		
		toolbar = ToolbarHelper.setupAppCompatToolbar(this, true, R.id.toolbar);
		ToolbarHelper.applyPadding(drawerList, WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout(),
                new ToolbarHelper.InsetsSpec().disableRight(), false);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		// FLAG_SECURE blocks screenshots and screen recording of the tour unless the purchase
		// state allows them.
		if (!pm.isOhsEnabled() && pm.getPlanLevel() < 3) {
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
							WindowManager.LayoutParams.FLAG_SECURE);
		}

		adsEnabled = launchParams.isRestorable() && pm.isFreeTier();

		// On API 34 and below, legacy flags lay the content out behind a transparent status bar. A
		// translucent navigation bar is used only when no banner needs the bottom space.
		if (sdkVersion <= 34) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(0);
			if (!adsEnabled) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
		if (adsEnabled) {
			initAdManager();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.todo, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adManager != null) adManager.destroy();
		if (layerRenderer != null) layerRenderer.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets first chance at the home button. Every other item is reported as
		// handled.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == R.id.action_enter) {
			styleTool.setMode(1);
		} else if (item.getItemId() == R.id.action_redo) {
			styleTool.redo();
			// A render is requested after undo or redo so the restored colors appear. refresh then
			// updates which menu items are shown.
			glView.requestRender();
			refresh();
		} else if (item.getItemId() == R.id.action_undo) {
			styleTool.undo();
			glView.requestRender();
			refresh();
		} else if (item.getItemId() == R.id.action_cut) {
			styleTool.setMode(2);
		} else if (item.getItemId() == R.id.action_copy) {
			styleTool.setMode(3);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing and resuming the GL view follows the activity lifecycle, as GLSurfaceView
		// requires.
		glView.onPause();
		if (adManager != null) adManager.pause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each assignment stores the visibility just applied so refresh can compare against it.
		// The copy item follows canRotate, the same as pasteVisible.
		setMenuItemVisible(menu, R.id.action_redo, redoVisible = styleTool.canRedo());
		setMenuItemVisible(menu, R.id.action_undo, undoVisible = styleTool.canUndo());
		setMenuItemVisible(menu, R.id.action_enter, cancelVisible = styleTool.hasSelection());
		setMenuItemVisible(menu, R.id.action_cut, pasteVisible = styleTool.canRotate());
		setMenuItemVisible(menu, R.id.action_copy, styleTool.canRotate());
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// When a permission grant finishes, the share or save dialog the request came from is
		// reopened.
		switch (PermissionHelper.handleResult(this, null, requestCode, grantResults)) {
			case SHARE:
				showShareDialog(false);
				break;
			case SAVE:
				showShareDialog(true);
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		if (colorPicker != null) {
			colorPicker.refreshPasteButton();
		}

		if (adManager != null) adManager.resume(PurchaseManager.getInstance(PrefsStore.getInstance(this)));

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		glView.saveState(outState);
		// Keys match those read in onCreate when the StyleTool is rebuilt.
		outState.putStringArray("history", styleTool.getStyleDescriptors(false));
		outState.putInt("historyPosition", styleTool.getPosition());
	}

	void focusItem() {
		// Levels are tried in project order. The first visible level for which applyTransform
		// returns true stops the loop.
		for (Level l: level.getLevels()) {
			if (layerRenderer.isLayerVisible(l.getId())) {
				if (glView.applyTransform(l)) break;
			}
		}
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	void showCameraControlsDialog() {
		drawerLayout.closeDrawer(Gravity.LEFT);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
		adapter.addAll(getResources().getStringArray(R.array.camera_control_values));
		// The stored value and the list position are offset by one, wrapping around: stored 1 is
		// row 0, stored 2 is row 1, and stored 0 (or a missing value) is row 2.
		int checked = sp.getInt("tour3dCameraControls", 0) - 1;
		if (checked < 0) checked = 2;
		new AlertDialog.Builder(this)
			.setTitle(R.string.camera_controls)
			.setSingleChoiceItems(adapter, checked, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reverse mapping: row 0 gives 1, row 1 gives 2, row 2 gives 3 and wraps to 0.
					// The static setting changes at once, and the preference is saved
					// asynchronously.
					int cc = which + 1;
					if (cc > 2) cc = 0;
					SharedPreferences.Editor ed = sp.edit();
					RenderSettings.cameraControls = cc;
					ed.putInt("tour3dCameraControls", cc).apply();
					dialog.dismiss();
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	@Override
	public void refresh() {
		// The options menu is rebuilt only when a visibility flag differs from what
		// onPrepareOptionsMenu last applied.
		if (redoVisible != styleTool.canRedo()
				|| undoVisible != styleTool.canUndo()
				|| cancelVisible != styleTool.hasSelection()
				|| pasteVisible != styleTool.canRotate()) {
			invalidateOptionsMenu();
		}
	}

	@Override
	public void showMessage(String message) {
		if (cameraLogged) {
			return;
		}
		cameraLogged = true;
		final String finalMessage = message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PlanikApplication.reportLog("Camera: " + finalMessage, Tour3dActivity.this, -1);
			}
		});
	}

	void showShareDialog(final boolean isSave) {
		drawerLayout.closeDrawer(Gravity.LEFT);

		// The SHARE permission is checked only when sharing, not saving. If it is not yet granted,
		// onRequestPermissionsResult reopens this dialog later.
		if (!isSave & !PermissionHelper.checkPermission(this, PermissionHelper.PermissionType.SHARE)) {
			return;
		}
		final ItemListAdapter ad = new ItemListAdapter(this) {
			{
				addItem(new ItemListAdapter.ListItem("image", R.string.entry_name_jpeg, R.drawable.ic_conversion));
				addItem(new ItemListAdapter.ListItem("obj", R.string.entry_name_obj, R.drawable.ic_truck_outline));
			}
		};
		// A one-element array lets the item listener dismiss a dialog that is only built after the
		// listener is attached.
		final AlertDialog[] ad2 = new AlertDialog[1];

		View vi = LayoutInflater.from(this).inflate(R.layout.dialog_item_list, null);
		ListView lv = vi.findViewById(R.id.list_view);
		lv.setAdapter(ad);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ad2[0].dismiss();

				// Item values are matched against ShareKeys.modelEntry and "image". Any other
				// value closes the dialog without exporting.
				switch ((String) ad.getItem(position).value) {
					case ShareKeys.modelEntry:
						startModelExport(false, isSave);
						break;
					case "image":
						startImageExport(isSave);
						break;
				}
			}
		});

		ad2[0] = new AlertDialog.Builder(this)
				.setTitle(isSave ? R.string.title_save_as : R.string.title_share)
				.setView(vi)
				.show();
	}

	@Override
	public void onColorSelected(int color) {
		// A redraw is requested only when the StyleTool reports that the color was applied.
		if (styleTool.applyColor(color)) {
			glView.requestRender();
		}
	}

	@Override
	public void onDismissed() {
	}

	@Override
	public boolean isPickable(SceneBuilder.MeshPart object) {
		// A read-only project rejects picks and leaves the selection unchanged.
		if (level.isReadOnly()) {
			return false;
		}
		// When the selection changes, menus are refreshed. An open color picker follows the new
		// selection: it closes on a null pick or moves to the picked object's color. The pick is
		// reported as accepted either way.
		if (styleTool.select(object)) {
			refresh();
			if (colorPicker != null && colorPicker.isShowing()) {
				if (object == null) {
					colorPicker.dismiss();
				} else {
					showColorPicker(object.getColor());
				}
			}
		}
		return true;
	}
}
