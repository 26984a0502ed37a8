package com.ml.planik.android.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ml.planik.android.AppStatics;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ml.planik.android.R;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.activity.collision.CollisionResolverActivity;
import com.ml.planik.android.activity.list.ListActivity;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.furniture.Furniture;
import app.helpers.PlanDatabase;
import app.helpers.PrefsStore;
import app.helpers.Storage;
import app.math.PurchaseManager;
import app.tools.FloorplanLoader;
import app.tools.PlanWriter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import serversim.WebService;

/**
 * Sync against the server stand-in, driven the way the app runs it: the project list's drawer entry
 * "Sync" (and its auto-sync on resume) starts SyncService, whose intent is handed to the service here;
 * conflicts open CollisionResolverActivity. Two devices share this process: each is its own
 * floorplan.db, preferences, sync date file and image folder, swapped in and out.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTripTest {

	private static WebService server;

	private Application app;
	private Device current;
	private SyncService service;
	private ActivityController<ListActivity> list;

	private static final class Device {
		final String name;
		Map<String, ?> prefs = new HashMap<>();
		byte[] updateDate;
		boolean hasDb;

		Device(String name) {
			this.name = name;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = new WebService(0, null).start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppStatics.reset();
		CollisionResolverActivity.pendingConflicts = null;
	}

	// ---- a project goes up from one device's list, down into another's, and a conflict is resolved

	@Test
	public void projectTravelsBetweenDevicesAndConflictIsResolvedOnScreen() throws Exception {
		final String email = "round@example.org";
		Device a = new Device("A"), b = new Device("B");
		PlanDatabase dbA = enter(a, email, "secret");
		long kitchen = dbA.importPlan(model("Kitchen"), new Date(), new Bounds());
		// opening the list auto-syncs in full (that sends only plans the server knows); the menu's
		// sync is incremental and uploads the new ones
		openList(true);
		runStartedSyncs();
		assertTrue(server.planIds(email).isEmpty());
		syncFromMenu();
		long remote = remoteId(dbA, kitchen);
		assertTrue(server.planIds(email).contains(remote));
		final String sent = dbA.getModel(kitchen);
		assertEquals(sent, server.planModel(email, remote));
		closeList();

		PlanDatabase dbB = enter(b, email, "secret");
		openList(true);
		runStartedSyncs();
		long kitchenB = find(dbB, "Kitchen");
		assertEquals(remote, remoteId(dbB, kitchenB));
		assertEquals(sent, dbB.getModel(kitchenB));
		// B changes it (as the editor saves) and syncs
		dbB.updatePlan(kitchenB, "Kitchen B", model("Kitchen B"));
		syncFromMenu();
		assertEquals("Kitchen B", serverTitle(email, remote));
		closeList();

		// A changed it too: the list is bound to the service, so the conflict opens the resolver
		dbA = enter(a, email, "secret");
		dbA.updatePlan(kitchen, "Kitchen A", model("Kitchen A"));
		openList(false);
		syncFromMenu();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CollisionResolverActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, CollisionResolverActivity.pendingConflicts.size());
		assertEquals("Kitchen B", serverTitle(email, remote));
		CollisionResolverActivity screen = Robolectric.buildActivity(CollisionResolverActivity.class, started).setup().get();
		ViewPager pager = screen.findViewById(R.id.collision_pager);
		assertEquals("Kitchen A", text(pager.findViewWithTag(0), R.id.collision_item_head));
		assertEquals("Kitchen B", text(pager.findViewWithTag(1), R.id.collision_item_head));
		// keep this device's version
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertEquals("USE THIS LOCAL VERSION", text(pager.findViewWithTag(0), R.id.collision_item_footer));
		assertEquals("DISCARD THIS REMOTE VERSION", text(pager.findViewWithTag(1), R.id.collision_item_footer));
		TextView done = screen.findViewById(R.id.collision_next);
		assertEquals(app.getString(R.string.collision_button_done), done.getText().toString());
		done.performClick();
		assertTrue(screen.isFinishing());
		// Done restarts the sync, which sends the kept version up
		runStartedSyncs();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("Kitchen A", title(dbA, kitchen));
		assertEquals("Kitchen A", serverTitle(email, remote));
		closeList();

		// B ends with the server's version
		dbB = enter(b, email, "secret");
		openList(false);
		syncFromMenu();
		assertEquals("Kitchen A", title(dbB, kitchenB));
		assertEquals(server.planModel(email, remote), dbB.getModel(kitchenB));
	}

	// ---- signing in (settings) to another account: the next sync is a full one, to that account

	@Test
	public void signingInToAnotherAccountTakesTheProjectsThere() throws Exception {
		PlanDatabase db = enter(new Device("A"), "first@example.org", "secret");
		long id = db.importPlan(model("Porch"), new Date(), new Bounds());
		openList(false);
		syncFromMenu();
		syncFromMenu();
		assertEquals(2, server.planIds("first@example.org").size());
		closeList();

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		EditTextPreference email = (EditTextPreference) settings.findPreference("syncEmail");
		// an address without @ is refused
		assertFalse(email.getOnPreferenceChangeListener().onPreferenceChange(email, "second"));
		assertTrue(updateDateFile().exists());
		assertTrue(email.getOnPreferenceChangeListener().onPreferenceChange(email, "second@example.org"));
		email.setText("second@example.org");
		assertFalse(updateDateFile().exists());

		openList(false);
		syncFromMenu();
		assertEquals(2, server.planIds("second@example.org").size());
		assertTrue(server.planIds("second@example.org").contains(remoteId(db, id)));
		assertEquals("Porch", serverTitle("second@example.org", remoteId(db, id)));
	}

	// ---- a conflict found while the list is not in front: the sync notification

	@Test
	public void conflictFoundInTheBackgroundIsNotifiedAndResolvedFromTheNotification() throws Exception {
		final String email = "note@example.org";
		Device a = new Device("A"), b = new Device("B");
		PlanDatabase dbA = enter(a, email, "secret");
		long hall = dbA.importPlan(model("Hall"), new Date(), new Bounds());
		openList(false);
		syncFromMenu();
		syncFromMenu();
		closeList();
		PlanDatabase dbB = enter(b, email, "secret");
		openList(false);
		syncFromMenu();
		dbB.updatePlan(find(dbB, "Hall"), "Hall B", model("Hall B"));
		syncFromMenu();
		closeList();

		dbA = enter(a, email, "secret");
		dbA.updatePlan(hall, "Hall A", model("Hall A"));
		// the list starts its auto-sync, and the user opens a project before it runs
		openList(true);
		ListView projects = list.get().findViewById(R.id.projectList);
		shadowOf(projects).performItemClick(0);
		assertEquals("com.ml.planik.android.activity.plan.PlanMieszkaniaActivity",
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		runStartedSyncs();
		assertNull(shadowOf(app).getNextStartedActivity());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals(app.getString(R.string.tx_synching_conflict_desc), shadowOf(n).getContentText().toString());
		assertEquals(1, n.number);
		// tapping it opens the resolver (above the list), which takes the notification away
		Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(ListActivity.class.getName(), opened[0].getComponent().getClassName());
		Intent tapped = opened[opened.length - 1];
		assertEquals(CollisionResolverActivity.class.getName(), tapped.getComponent().getClassName());
		CollisionResolverActivity screen = Robolectric.buildActivity(CollisionResolverActivity.class, tapped).setup().get();
		assertNull(shadowOf(nm).getNotification(2));
		// this device's edit is the newer one, so it is offered first; take the other device's
		ViewPager pager = screen.findViewById(R.id.collision_pager);
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		screen.findViewById(R.id.collision_next).performClick();
		runStartedSyncs();
		assertNull(CollisionResolverActivity.pendingConflicts);
		assertEquals("Hall B", title(dbA, hall));
	}

	// ---- background images: up from a paid device, down to another

	@Test
	public void imageGoesUpFromAPaidDeviceAndComesDownToAnother() throws Exception {
		final String email = "images@example.org";
		final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		StringBuilder hash = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(png)) {
			hash.append(String.format("%02x", x));
		}
		Device a = new Device("A"), b = new Device("B");
		PlanDatabase dbA = enter(a, email, "secret");
		File image = Storage.getImageFile(app, hash.toString());
		image.getParentFile().mkdirs();
		Files.write(image.toPath(), png);
		dbA.importPlan(model("Photo", hash.toString()), new Date(), new Bounds());
		openList(false);
		// in the trial the plan goes up, its image does not
		syncFromMenu();
		syncFromMenu();
		assertEquals(2, server.planIds(email).size());
		assertTrue(server.images(email).isEmpty());
		assertFalse(prefs().getBoolean("pro", false));
		// sending a plan with a background image tells about image sync, until told not to
		AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.bg_present_head), shadowOf(told).getTitle().toString());
		((CheckBox) told.findViewById(R.id.bg_present_dialog_checkbox)).setChecked(true);
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("bgPresentMessage", false));
		// a device that reports the full version is not believed: the account stays unpaid
		PurchaseManager.getInstance(PrefsStore.getInstance(app)).redeemCoupons(PurchaseManager.Product.FULL.key, "order", false, true);
		syncFromMenu();
		assertFalse(prefs().getBoolean("pro", false));
		assertTrue(server.images(email).isEmpty());
		// a verified purchase: the server answers pro, and the image goes up in the same sync
		Field data = WebService.class.getDeclaredField("data");
		data.setAccessible(true);
		java.lang.reflect.Method account = data.getType().getDeclaredMethod("account", String.class);
		account.setAccessible(true);
		Object paid = account.invoke(data.get(server), email);
		Field level = paid.getClass().getDeclaredField("level");
		level.setAccessible(true);
		level.setInt(paid, 3);
		syncFromMenu();
		assertTrue(prefs().getBoolean("pro", false));
		assertTrue(server.images(email).contains(hash.toString()));
		closeList();

		PlanDatabase dbB = enter(b, email, "secret");
		openList(true);
		runStartedSyncs();
		assertTrue(find(dbB, "Photo") > 0);
		assertArrayEquals(png, Files.readAllBytes(Storage.getImageFile(app, hash.toString()).toPath()));
	}

	// ---- a notice kept by the server: shown when the list starts, its action run from the notification

	@Test
	public void storedNoticeIsNotifiedAndItsActionRuns() throws Exception {
		// the app is 1.50 in English: the first notice that fits is the third
		File folder = Files.createTempDirectory("service").toFile();
		Files.write(new File(folder, "notices.json").toPath(), ("[{\"to\": \"1.49\", \"text\": \"Old\"},"
				+ "{\"from\": \"1.50\", \"lang\": \"de\", \"text\": \"Neu\"},"
				+ "{\"from\": \"1.50\", \"to\": \"1.59\", \"lang\": \"en\", \"title\": \"News\", \"text\": \"What is new\","
				+ " \"action\": \"url:https://service.example/news\"}]").getBytes("UTF-8"));
		WebService kept = new WebService(0, folder).start();
		try {
			enter(new Device("A"), "notice@example.org", "secret");
			prefs().edit().putString("serverAddress", kept.getAddress()).commit();
			openList(false);
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		} finally {
			kept.stop();
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals("News", shadowOf(n).getContentTitle().toString());
		assertEquals("What is new", shadowOf(n).getContentText().toString());
		// tapping it opens the list, which opens the notice's page
		Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
		closeList();
		Robolectric.buildActivity(ListActivity.class, tapped).setup();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://service.example/news", page.getDataString());
	}

	// ---- what goes wrong is shown on the list

	@Test
	public void refusalsOfTheServerAreShownOnTheList() throws Exception {
		final String email = "refused@example.org";
		Device a = new Device("A");
		PlanDatabase db = enter(a, email, "secret");
		openList(false);
		syncFromMenu();
		int plans = server.planIds(email).size();
		db.importPlan(model("Attic"), new Date(), new Bounds());

		prefs().edit().putString("syncPass", "wrong").commit();
		syncFromMenu();
		assertEquals(plans, server.planIds(email).size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sync_error_auth_title), shadowOf(dialog).getTitle().toString());
		// "new password" asks the server to mail one
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		idle();
		assertEquals(app.getString(R.string.sync_newpass_sent), ShadowToast.getTextOfLatestToast());

		// an account past its trial is refused; the list marks the trial over
		WebService late = new WebService(0, null, 0).start();
		try {
			prefs().edit().putString("syncPass", "secret").putString("serverAddress", late.getAddress()).commit();
			syncFromMenu();
		} finally {
			late.stop();
		}
		assertEquals(1, prefs().getInt("sync_trial", -1));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sync_buy_trial_expired), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void unreachableServerShowsSyncFailed() throws Exception {
		Device a = new Device("A");
		PlanDatabase db = enter(a, "down@example.org", "secret");
		long id = db.importPlan(model("Cellar"), new Date(), new Bounds());
		WebService gone = new WebService(0, null).start();
		gone.stop();
		prefs().edit().putString("serverAddress", gone.getAddress()).commit();
		openList(false);
		syncFromMenu();
		assertEquals(app.getString(R.string.tx_synching_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, remoteId(db, id));
		// the sync is over: the list takes the next one
		prefs().edit().putString("serverAddress", server.getAddress()).commit();
		syncFromMenu();
		syncFromMenu();
		assertTrue(remoteId(db, id) > 0);
	}

	// ---- the gate in front of sync: paid, or the 72 h trial

	@Test
	public void syncMenuOffersTheTrialAndRefusesAfterIt() throws Exception {
		enter(new Device("A"), "gate@example.org", "secret");
		prefs().edit().remove("sync_trial").remove("sync_trial_started").commit();
		openList(false);
		shadowOf(app).clearStartedServices();
		ListView drawer = list.get().findViewById(R.id.list_left_drawer);
		shadowOf(drawer).performItemClick(0);
		assertNull(shadowOf(app).getNextStartedService());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sync_buy_title), shadowOf(dialog).getTitle().toString());
		Button trial = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app.getString(R.string.sync_buy_trial), trial.getText().toString());
		trial.performClick();
		idle();
		assertEquals(0, prefs().getInt("sync_trial", -1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals("gate@example.org", sync.getStringExtra("email"));
		assertFalse(sync.getBooleanExtra("full", true));
		service.onHandleIntent(sync);
		idle();

		// 72 hours later the trial is over: no sync, and no second trial
		prefs().edit().putLong("sync_trial_started", System.nanoTime() / 1000000000L - 73 * 3600L).commit();
		shadowOf(drawer).performItemClick(0);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(android.R.string.cancel),
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// paid: it syncs
		prefs().edit().putBoolean("pro", true).commit();
		shadowOf(drawer).performItemClick(0);
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// ---- helpers: devices, the list, the service

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private File updateDateFile() {
		return new File(app.getCacheDir(), "syncUpdateDate");
	}

	private File keptDb(Device d) {
		return new File(app.getFilesDir(), d.name + ".db");
	}

	private File keptImages(Device d) {
		return new File(app.getFilesDir(), d.name + "-images");
	}

	/** Puts the current device away: its database closed and moved aside, its preferences and files kept. */
	private void leave() throws Exception {
		if (current == null) {
			return;
		}
		Field f = PlanDatabase.class.getDeclaredField("m_Database");
		f.setAccessible(true);
		SQLiteDatabase sql = (SQLiteDatabase) f.get(PlanDatabase.getInstance());
		if (sql != null) {
			sql.close();
		}
		AppStatics.set(PlanDatabase.class, "instance", null);
		AppStatics.set(PurchaseManager.class, "instance", null);
		File db = app.getDatabasePath("floorplan.db");
		Files.move(db.toPath(), keptDb(current).toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String s : new String[] {"-wal", "-shm", "-journal"}) {
			new File(db.getPath() + s).delete();
		}
		current.hasDb = true;
		current.prefs = new HashMap<>(prefs().getAll());
		prefs().edit().clear().commit();
		current.updateDate = updateDateFile().exists() ? Files.readAllBytes(updateDateFile().toPath()) : null;
		updateDateFile().delete();
		File images = Storage.getImageFile(app, null);
		if (images.exists()) {
			Files.move(images.toPath(), keptImages(current).toPath());
		}
		current = null;
	}

	/** Makes d the current device, signed in to sync with the given account, and opens its store. */
	private PlanDatabase enter(Device d, String email, String pass) throws Exception {
		leave();
		current = d;
		if (d.hasDb) {
			Files.move(keptDb(d).toPath(), app.getDatabasePath("floorplan.db").toPath());
		}
		SharedPreferences.Editor e = prefs().edit();
		for (Map.Entry<String, ?> x : d.prefs.entrySet()) {
			Object v = x.getValue();
			if (v instanceof String) {
				e.putString(x.getKey(), (String) v);
			} else if (v instanceof Boolean) {
				e.putBoolean(x.getKey(), (Boolean) v);
			} else if (v instanceof Long) {
				e.putLong(x.getKey(), (Long) v);
			} else if (v instanceof Integer) {
				e.putInt(x.getKey(), (Integer) v);
			}
		}
		// signed in, sync trial running
		e.putString("syncEmail", email).putString("syncPass", pass).putBoolean("syncAuto", true)
				.putString("serverAddress", server.getAddress());
		if (!d.prefs.containsKey("sync_trial")) {
			e.putInt("sync_trial", 0).putLong("sync_trial_started", System.nanoTime() / 1000000000L);
		}
		e.commit();
		if (d.updateDate != null) {
			Files.write(updateDateFile().toPath(), d.updateDate);
		}
		if (keptImages(d).exists()) {
			Files.move(keptImages(d).toPath(), Storage.getImageFile(app, null).toPath());
		}
		return PlanDatabase.getInstance().open(app);
	}

	/**
	 * Opens the project list with the sync service bound; with autoSync the last auto-sync is over 90
	 * minutes old, so the list starts one (not run yet).
	 */
	private ListActivity openList(boolean autoSync) {
		service = Robolectric.setupService(SyncService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));
		prefs().edit().putLong("syncAutoLast", autoSync ? 0 : System.currentTimeMillis()).commit();
		list = Robolectric.buildActivity(ListActivity.class).setup();
		idle();
		return list.get();
	}

	private void closeList() {
		list.pause().stop().destroy();
		idle();
		list = null;
	}

	/** The drawer's "Sync" entry. */
	private void syncFromMenu() {
		ListView drawer = list.get().findViewById(R.id.list_left_drawer);
		assertEquals(R.string.drawer_sync, (int) (Integer) drawer.getAdapter().getItem(0));
		shadowOf(drawer).performItemClick(0);
		runStartedSyncs();
	}

	/** Hands each SyncService intent started so far to the service, as Android would. */
	private void runStartedSyncs() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			assertEquals(SyncService.class.getName(), i.getComponent().getClassName());
			if (i.getExtras() == null) {
				// Robolectric lists the list's bindService among the started ones
				continue;
			}
			service.onHandleIntent(i);
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String model(String title, String... images) {
		Project p = new Project();
		p.setTitle(title);
		Level level = new Level(0, "Ground", p, 250);
		p.addLevel(level, true);
		for (String image : images) {
			// as TextureFillTool puts a background image under the level
			level.attachments.item = Furniture.Type.TEXTURE_RECT.create(level.furniture, image, 0.0, 0.0);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PlanWriter.write(p, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	private long find(PlanDatabase db, String title) {
		try (Cursor c = db.queryPlans(null, app)) {
			while (c.moveToNext()) {
				if (title.equals(c.getString(1))) {
					return c.getLong(0);
				}
			}
		}
		return -1;
	}

	private String title(PlanDatabase db, long id) {
		return db.findPlanById(id).title;
	}

	private static String serverTitle(String email, long remote) {
		return FloorplanLoader.parseEncodedModel(server.planModel(email, remote)).getTitle();
	}

	private long remoteId(PlanDatabase db, long id) {
		return db.findPlanById(id).remoteId;
	}
}
