/*
 * Drives ImportActivity and the editor's import tool with project files built here. fpcFile writes
 * the shared layout: a leading byte and an int, then JSON carrying the data string. projectFile
 * gets a real data string by storing a plan, reading its model back and deleting it. waitUntil
 * pumps the main looper while background loading runs. The tests cover a viewed file becoming a
 * stored plan opened in the editor, unreadable files refused with a toast and nothing stored, a
 * picked file added as a new level with no clashing ids, and which screen the manifest gives each
 * file URI.
 */
package com.ml.planik.android.activity.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall2;
import app.helpers.PlanDatabase;
import app.tools.PlanController;

import com.ml.planik.android.AppStatics;
import com.ml.planik.android.FilePickerActivity;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.EditorScreen;
import com.ml.planik.android.activity.plan.PlanEditorOpener;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Project files (.fpc, as a plan is shared) opened from another app or imported into the open plan. */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Resets static state, including the id counter that the picked-file test sets by hand.
		AppStatics.reset();
	}

	/** A shared project file of one level with the given number of rooms: no attached files, then the plan as the database keeps it. */
	private File projectFile(File dir, String title, int rooms) throws Exception {
		Project project = new Project();
		project.setTitle(title);
		Level level = new Level(0, "Ground", project, 250);
		project.addLevel(level, true);
		for (int i = 0; i < rooms; i++) {
			// Rooms sit 500 apart along x with walls 30 thick. For rooms = 3 they start at x = 0,
			// 500 and 1000. The picked-file test checks for exactly that thickness.
			level.addRoom(Room.createRectangle(i * 500, 0, level, 30));
		}
		PlanDatabase db = PlanDatabase.getInstance().open(app);
		long id = db.insertNewPlan(project);
		String data = db.getModel(id);
		// Only the model string is needed. Deleting the row leaves the database holding just what
		// the import itself adds.
		db.deletePlan(id);
		return fpcFile(dir, title, data);
	}

	/** A project file as a plan is shared: no images, then the JSON with the encoded data. */
	private static File fpcFile(File dir, String title, String data) throws Exception {
		// The folder may not exist yet, for example the Download folder on external storage used
		// by the picked-file test.
		dir.mkdirs();
		File file = new File(dir, title + ".fpc");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// DataOutputStream.write stores a single byte and writeInt four bytes, big-endian. The
			// JSON follows directly in UTF-8, with an empty images array.
			out.write(1);
			out.writeInt(0);
			out.write(new JSONObject().put("data", data).put("modified", "20240102030405")
					.put("images", new JSONArray()).toString().getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** Runs the main looper while work on other threads goes on, until done (at most two minutes). */
	private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The two-minute deadline is 120000 ms. Each round advances the looper 10 ms and sleeps 10
		// ms of real time so background threads can finish. On timeout it returns without failing,
		// and the caller's assertions report the failure.
		for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	@Test
	public void viewedFileBecomesProject() throws Exception {
		File file = projectFile(app.getCacheDir(), "Cottage", 1);
		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		waitUntil(importer::isFinishing);
		Intent opened = shadowOf(importer).getNextStartedActivity();
		assertEquals(PlanMieszkaniaActivity.class.getName(), opened.getComponent().getClassName());
		// The plan's id arrives as the "projectId" extra. The -1 default would find no record, so
		// the title assertion catches a missing extra.
		long id = opened.getLongExtra("projectId", -1);
		PlanDatabase.PlanRecord record = PlanDatabase.getInstance().open(app).findPlanSummary(id);
		assertEquals("Cottage", record.title);

		PlanMieszkaniaActivity editor = Robolectric.buildActivity(PlanMieszkaniaActivity.class, opened).setup().get();
		Project project = PlanEditorOpener.view(editor).getCanvas().model;
		assertEquals("Cottage", project.getTitle());
		assertEquals(1, project.getCurrentLevel().rooms.size());
	}

	@Test
	public void fileWithoutPlanRefused() throws Exception {
		File file = new File(app.getCacheDir(), "empty.fpc");
		// Writes only JSON with no data key and no leading header bytes, so there is nothing to
		// read a plan from.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.write(new JSONObject().put("modified", "20240102030405").toString().getBytes(StandardCharsets.UTF_8));
		}
		ImportActivity importer = Robolectric.buildActivity(ImportActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		waitUntil(importer::isFinishing);
		// waitUntil can return on timeout, so finishing is asserted on its own here.
		assertTrue(importer.isFinishing());
		assertNull(shadowOf(importer).getNextStartedActivity());
		assertEquals(app.getString(R.string.error_opening_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filesThatAreNoPlansStoreNothing() throws Exception {
		File broken = new File(app.getCacheDir(), "broken.fpc");
		java.nio.file.Files.write(broken.toPath(), "not a project at all".getBytes(StandardCharsets.UTF_8));
		// a project file whose packed data reads, but as no plan
		java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
		// The data is properly deflated and Base64-encoded, so unpacking succeeds. What comes out
		// is HTML, not a plan, and must still be refused.
		try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(packed)) {
			out.write("<html><body>x</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		File page = fpcFile(app.getCacheDir(), "page", android.util.Base64.encodeToString(packed.toByteArray(), android.util.Base64.DEFAULT));
		for (File file : new File[] {broken, page}) {
			ImportActivity importer = Robolectric.buildActivity(ImportActivity.class,
					new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
			waitUntil(importer::isFinishing);
			assertNull(shadowOf(importer).getNextStartedActivity());
			assertEquals(app.getString(R.string.error_opening_file), ShadowToast.getTextOfLatestToast());
		}
		// only the plan a new install starts with
		assertEquals(1, PlanDatabase.getInstance().open(app).countActivePlans());
	}

	@Test
	public void pickedFileImportedIntoOpenPlan() throws Exception {
		// the file and the open plan come from two installs: the ids of both start at 1
		AppStatics.set(Bounds.class, "next", 1);
		// Placed in external storage's Download folder because that is where the picker lists it,
		// as the single entry asserted below.
		File file = projectFile(new File(Environment.getExternalStorageDirectory(), "Download"), "Second", 3);
		AppStatics.set(Bounds.class, "next", 1);
		Project base = new Project();
		base.setTitle("Base");
		Level ground = base.addLevel(new Level(0, "Ground", base, 250), true);
		ground.addRoom(Room.createRectangle(0, 0, ground, 37));
		EditorScreen editor = EditorScreen.open(base);
		shadowOf(editor.activity).clickMenuItem(R.id.plan_menu_import);
		ShadowActivity.IntentForResult pick = shadowOf(editor.activity).getNextStartedActivityForResult();

		FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
		ListView list = picker.findViewById(R.id.filepickerlist);
		// The picker fills its list in the background, so the test waits for at least one entry
		// before counting.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(file.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("file"));

		// Delivers the picker's result to the editor as the system would. The import then runs in
		// the background, hence the wait for a second level.
		shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// the import tool adds the file's level (three rooms with 30 cm walls) to the plan, which keeps its own
		Project plan = editor.project;
		waitUntil(() -> plan.getLevelCount() >= 2);
		assertEquals(2, plan.getLevelCount());
		assertEquals("Base", plan.getTitle());
		// Wall thickness tells the levels apart: 37 cm proves the base's room is unchanged, and 30
		// cm marks the rooms that came from the file.
		assertEquals(37, plan.getLevel(0).rooms.get(0).edges.get(0).getThickness(), 0.001);
		assertEquals(3, plan.getLevel(1).rooms.size());
		assertEquals(30, plan.getLevel(1).rooms.get(0).edges.get(0).getThickness(), 0.001);
		// no two levels, rooms or walls share an id
		Set<Integer> ids = new HashSet<>();
		int count = 0;
		for (Level level : plan) {
			ids.add(level.getId());
			count++;
			for (Room room : level.rooms) {
				ids.add(room.getId());
				count++;
				for (Wall2 wall : room.edges) {
					ids.add(wall.getId());
					count++;
				}
			}
		}
		// The set drops repeats, so its size equals the count only when no two levels, rooms or
		// walls share an id.
		assertEquals(count, ids.size());

		// leaving the editor stores the plan as it stands
		editor.screen.pause();
		Project stored = EditorScreen.stored(editor.id);
		assertEquals("Base", stored.getTitle());
		assertEquals(1, stored.getLevel(0).rooms.size());
		assertEquals(3, stored.getLevel(1).rooms.size());
	}

	/** A file manager opening a project file reaches the import screen only, a library file the library only. */
	@Test
	public void fileManagerOpensEachFileInItsScreen() {
		// The file type decides the screen: .fpc and .fpb open the import screen, .fpl opens the
		// library. The dotted folder and file names check that only the final extension counts.
		String[][] cases = {{"file:///sdcard/Download/a.fpc", ImportActivity.class.getName()},
				{"content://files.example/doc/b.fpb", ImportActivity.class.getName()},
				{"file:///sdcard/Download/c.fpl", com.ml.planik.android.activity.userlib.UserLibActivity.class.getName()},
				// dots in folder and file names
				{"file:///sdcard/Download/house.v2.fpc", ImportActivity.class.getName()},
				{"file:///sdcard/Android/data/com.example.mail/files/house.fpl", com.ml.planik.android.activity.userlib.UserLibActivity.class.getName()},
				{"content://com.example.mail.files/attachments/a.b/house.v2.fpb", ImportActivity.class.getName()}};
		for (String[] c : cases) {
			java.util.List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(
					new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(c[0]), "application/octet-stream"), 0);
			// Exactly one match means the app offers a single screen for each file, with no choice
			// between its own activities.
			assertEquals(c[0], 1, found.size());
			assertEquals(c[0], c[1], found.get(0).activityInfo.name);
		}
	}
}
