package com.ml.planik.android.activity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ml.planik.android.AppStatics;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.backup.ServerConnection;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.math.PurchaseManager;
import app.project.source.ActivityHost;

import com.ml.planik.android.R;
import com.ml.planik.android.activity.collision.keys.PropertyKeys;
import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.activity.plan.PlanEditorOpener;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.android.sync.SyncService;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import serversim.WebService;

/** Requests of other apps to ApiActivity, sent as those apps send them, and their answers. */
@RunWith(RobolectricTestRunner.class)
public class ApiActivityTest {
	/** Partner apps the activity knows by package: export partner, file partner. */
	private static final String EXPORT_PARTNER = "com.polygon.mobile";
	private static final String FILE_PARTNER = "se.meps.damageinspection";
	/** The app's own companion app. */
	private static final String COMPANION = "app.floorplancreator.connect";

	private Application app;
	private WebService server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppStatics.reset();
		server = new WebService(0, null).start();
		// a user past the terms screen: the project list a pick opens starts nothing of its own
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eulaAccepted", true)
				.putString(ServerConnection.SERVER_ADDRESS, server.getAddress()).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** An API action: new, open, pick, export or version. */
	private static String action(String name) {
		return PropertyKeys.createAction.substring(0, PropertyKeys.createAction.lastIndexOf('.') + 1) + name;
	}

	/** The activity started by caller with intent, as another app starts it for a result. */
	private static ApiActivity request(String caller, Intent intent) throws InterruptedException {
		ActivityController<ApiActivity> controller = Robolectric.buildActivity(ApiActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), ApiActivity.class));
		shadowOf(controller.get()).setCallingPackage(caller);
		ApiActivity activity = controller.setup().get();
		waitFor(activity, true);
		return activity;
	}

	/**
	 * Runs the main looper until activity finishes or, with orStarts, until an activity is started
	 * (Robolectric keeps one record for all activities, so an answer is only waited for as the finish).
	 */
	private static void waitFor(Activity activity, boolean orStarts) throws InterruptedException {
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end && !activity.isFinishing()
				&& !(orStarts && shadowOf(activity).peekNextStartedActivityForResult() != null)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	private static String error(Activity activity) {
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getStringExtra("error");
	}

	/** The labels of the clip's items; each file item's file is in the cache, not empty. */
	private List<String> labels(ClipData clip) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < clip.getItemCount(); i++) {
			ClipData.Item item = clip.getItemAt(i);
			labels.add(item.getText().toString());
			if (item.getUri() != null) {
				assertTrue(item.getUri().toString(), new File(app.getCacheDir(), item.getUri().getLastPathSegment()).length() > 0);
			}
		}
		return labels;
	}

	/** A plan stored in the project list. */
	private long storedPlan(String title) {
		Project project = new Project();
		project.setTitle(title);
		Level level = new Level(0, "Ground", project, 250);
		project.addLevel(level, true);
		level.addRoom(Room.createRectangle(0, 0, level, 30));
		return PlanDatabase.getInstance().open(app).insertNewPlan(project);
	}

	@Test
	public void versionQuery() throws Exception {
		ApiActivity api = request("org.example.other", new Intent(action("version")));
		assertEquals(Activity.RESULT_OK, shadowOf(api).getResultCode());
		assertEquals(2, shadowOf(api).getResultIntent().getIntExtra("version", 0));
	}

	@Test
	public void newProjectEditedThenExported() throws Exception {
		ApiActivity api = request(EXPORT_PARTNER, new Intent(action("new")).putExtra("nofs", "1")
				.putExtra("requestId", "7").putExtra("taskId", "3"));
		ShadowActivity.IntentForResult editor = shadowOf(api).getNextStartedActivityForResult();
		assertEquals(66, editor.requestCode);
		assertEquals(PlanMieszkaniaActivity.class.getName(), editor.intent.getComponent().getClassName());

		// the editor opens the new plan and hands it back when left
		PlanMieszkaniaActivity plan = Robolectric.buildActivity(PlanMieszkaniaActivity.class, editor.intent).setup().get();
		plan.finish();
		shadowOf(api).receiveResult(editor.intent, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
		waitFor(api, false);
		assertEquals(Activity.RESULT_OK, shadowOf(api).getResultCode());
		Intent result = shadowOf(api).getResultIntent();
		assertEquals("7", result.getStringExtra("requestId"));
		assertEquals(Arrays.asList("name0", "drawing_fpc0", "drawing_png0", "measurements_json0"), labels(result.getClipData()));
		assertEquals(app.getString(R.string.list_new_project), result.getClipData().getItemAt(0).getHtmlText());
	}

	@Test
	public void sentProjectOpenedAndExported() throws Exception {
		// a plan file as the partner keeps it (written earlier by this app)
		File sent = new File(app.getCacheDir(), "sent.fpb");
		Project project = new Project();
		project.setTitle("Flat");
		project.addLevel(new Level(0, "Ground", project, 250), true);
		assertNull(new ActivityHost.ProjectRequest(sent.getPath(), "1", null).saveTo(app, project));

		// opened in the editor
		Intent open = new Intent(action("open")).putExtra("nofs", "1").putExtra("requestId", "8");
		open.setClipData(ClipData.newRawUri("plan", Uri.fromFile(sent)));
		ShadowActivity.IntentForResult editor = shadowOf(request(EXPORT_PARTNER, open)).getNextStartedActivityForResult();
		assertEquals(66, editor.requestCode);
		PlanMieszkaniaActivity plan = Robolectric.buildActivity(PlanMieszkaniaActivity.class, editor.intent).setup().get();
		assertEquals("Flat", plan.getSupportActionBar().getTitle());

		// exported
		Intent intent = new Intent(action("export")).putExtra("nofs", "1").putExtra("requestId", "8");
		intent.setClipData(ClipData.newRawUri("plan", Uri.fromFile(sent)));
		ApiActivity api = request(EXPORT_PARTNER, intent);
		assertEquals(Activity.RESULT_OK, shadowOf(api).getResultCode());
		ClipData clip = shadowOf(api).getResultIntent().getClipData();
		assertEquals(Arrays.asList("name0", "drawing_fpc0", "drawing_png0", "measurements_json0"), labels(clip));
		assertEquals("Flat", clip.getItemAt(0).getHtmlText());
	}

	@Test
	public void pickedProjectAnswered() throws Exception {
		long id = storedPlan("Office");
		ApiActivity api = request(FILE_PARTNER, new Intent(action("pick")).putExtra("nofs", "1").putExtra("UserId", "u@example.com"));
		ShadowActivity.IntentForResult pick = shadowOf(api).getNextStartedActivityForResult();
		assertEquals(42, pick.requestCode);
		assertEquals("pick_project", pick.intent.getAction());

		// the project list in pick mode answers with the id of the row tapped
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
				Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
		ListActivity list = Robolectric.buildActivity(ListActivity.class, pick.intent).setup().get();
		list.onItemClick(null, null, 0, id);
		assertEquals(id, shadowOf(list).getResultIntent().getLongExtra("id", -1));

		shadowOf(api).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		waitFor(api, false);
		assertEquals(Activity.RESULT_OK, shadowOf(api).getResultCode());
		Intent result = shadowOf(api).getResultIntent();
		assertEquals(Arrays.asList("ProjectFile", "image0"), labels(result.getClipData()));
		assertNotNull(result.getStringExtra("MetaData"));
	}

	@Test
	public void companionAppGetsTheFreeImageUnlessPaid() throws Exception {
		long id = storedPlan("Office");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class),
				Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
		// unpaid: the free image (800 px); paid: full size (2048 px)
		for (int size : new int[] {800, 2048}) {
			ApiActivity api = request(COMPANION, new Intent(action("pick")));
			ShadowActivity.IntentForResult pick = shadowOf(api).getNextStartedActivityForResult();
			ListActivity list = Robolectric.buildActivity(ListActivity.class, pick.intent).setup().get();
			list.onItemClick(null, null, 0, id);
			shadowOf(api).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
			waitFor(api, false);
			ClipData clip = shadowOf(api).getResultIntent().getClipData();
			assertEquals(Arrays.asList("ProjectFile", "image0"), labels(clip));
			ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(new File(app.getCacheDir(), clip.getItemAt(1).getUri().getLastPathSegment()).toPath()));
			// the PNG header's width and height
			assertEquals(size, Math.max(png.getInt(16), png.getInt(20)));
			PurchaseManager.getInstance(PrefsStore.getInstance(app)).redeemCoupons(PurchaseManager.Product.FULL.key, "order", false, true);
		}
	}

	@Test
	public void refusals() throws Exception {
		// an app the activity doesn't know: it needs a user, and its licence (the server refuses it)
		assertEquals("Missing UserId value", error(request("org.example.other", new Intent(action("open")))));
		assertEquals("No license", error(request("org.example.other", new Intent(action("open")).putExtra("UserId", "u@example.com"))));
		// a partner request without its request id
		assertTrue(error(request(EXPORT_PARTNER, new Intent(action("export")).putExtra("nofs", "1"))).startsWith("Missing action or requestId"));
		// the file-path variants can't work on Android 11+
		assertEquals("Please upgrade client app to handle Android 11",
				error(request(EXPORT_PARTNER, new Intent(action("export")).putExtra("requestId", "9"))));
		assertEquals("Please upgrade client app to handle Android 11",
				error(request(FILE_PARTNER, new Intent(action("pick")).putExtra("UserId", "u@example.com"))));
		// the editor left without an answer
		ApiActivity api = request(EXPORT_PARTNER, new Intent(action("new")).putExtra("nofs", "1").putExtra("requestId", "7"));
		ShadowActivity.IntentForResult editor = shadowOf(api).getNextStartedActivityForResult();
		shadowOf(api).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Cancelled", error(api));
	}
}
