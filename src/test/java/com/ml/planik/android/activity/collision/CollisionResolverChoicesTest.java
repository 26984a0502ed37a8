/*
 * Checks the conflict screen against conflicts that PlanDatabase.mergeRemotePlan itself returns,
 * not hand-built ones. conflict() makes each one: it stores a plan, marks it synced at remote
 * version 2, edits it here, then merges a server version 3 (or a deletion) and adds the returned
 * change to the shared list. open() hands that list to the activity through its static
 * pendingConflicts field and builds it. The tests then drive the pager, the prev/next buttons and
 * the menu, and check the stored plans, the pending-change queue and the sync service started
 * afterwards.
 */
package com.ml.planik.android.activity.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ml.planik.android.AppStatics;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ml.planik.android.R;
import com.ml.planik.android.sync.SyncService;

import app.collision.Bounds;
import app.collision.Level;
import app.collision.Project;
import app.helpers.PlanDatabase;
import app.tools.PlanWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The conflict screen on conflicts the store itself reports: a synced plan edited here while the
 * server sent another version (or its deletion). Each conflict is settled by the page chosen (this
 * device's version or the server's) or "Keep both"; Done applies them and syncs again.
 */
@RunWith(RobolectricTestRunner.class)
public class CollisionResolverChoicesTest {

	private Application app;
	private PlanDatabase db;
	/**
	 * Filled by conflict() and handed to the activity by open(). JUnit makes a new test instance
	 * per test, so each test starts with an empty list.
	 */
	private final List<PlanDatabase.SyncChange> conflicts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Static state is reset before PlanDatabase.getInstance() is called, so the database
		// opened here is obtained after the reset.
		AppStatics.reset();
		db = PlanDatabase.getInstance().open(app);
		// The email and password stored here are the ones the first test expects as extras on the
		// sync intent once Done is pressed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("syncEmail", "me@example.org")
				.putString("syncPass", "secret").putBoolean("collision_dialog_hidden", true).commit();
	}

	/**
	 * Builds a one-level plan titled `title` and returns it as PlanWriter output in Base64.
	 * importPlan, updatePlan and mergeRemotePlan take this form here.
	 */
	private static String model(String title) {
		Project p = new Project();
		p.setTitle(title);
		p.addLevel(new Level(0, "Ground", p, 250), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PlanWriter.write(p, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** A plan synced as remote id `remote`, then edited here, while the server has version 3 (older). */
	private long conflict(String title, long remote, boolean remoteDeleted) {
		long id = db.importPlan(model(title), new Date(), new Bounds());
		db.assignRemoteId(id, remote);
		db.setVersionRemote(id, 2);
		db.updatePlan(id, title + " here", model(title + " here"));
		// The server's change is stamped a minute (60000 ms) in the past, so the edit made here is
		// the newer one. For a deletion it sends an empty model with remoteDeleted set.
		PlanDatabase.SyncChange c = db.mergeRemotePlan(null, remote, 3, remoteDeleted ? "" : model(title + " there"),
				new Date().getTime() - 60000, remoteDeleted);
		// The test relies on mergeRemotePlan returning a change record for this setup. A null here
		// means no conflict was set up, and the screen would have nothing to show.
		assertNotNull(c);
		conflicts.add(c);
		return id;
	}

	private ActivityController<CollisionResolverActivity> open(Intent intent) {
		// This static field is how the activity receives its conflicts, so it is set before
		// setup() builds it. It points at this test's own list.
		CollisionResolverActivity.pendingConflicts = conflicts;
		ActivityController<CollisionResolverActivity> c = Robolectric.buildActivity(CollisionResolverActivity.class, intent).setup();
		// Runs the posted work so the pager's pages exist before the tests look them up by tag (0
		// for this device, 1 for the server).
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Counts stored plans whose second cursor column equals `title`. It shows whether "Keep both"
	 * stored a copy and whether a remote deletion created an extra plan.
	 */
	private int plansTitled(String title) {
		int n = 0;
		try (Cursor c = db.queryPlans(null, app)) {
			while (c.moveToNext()) {
				if (title.equals(c.getString(1))) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void eachConflictIsSettledAsChosenAndDoneSyncsAgain() {
		long mine = conflict("Kitchen", 11, false);
		long theirs = conflict("Hall", 12, false);
		long both = conflict("Attic", 13, false);
		long gone = conflict("Garage", 14, true);
		// The "full" extra is set to false here. The final assertions expect the sync intent to
		// carry that same false.
		CollisionResolverActivity screen = open(new Intent().putExtra("full", false)).get();
		ViewPager pager = screen.findViewById(R.id.collision_pager);
		View next = screen.findViewById(R.id.collision_next);
		TextView status = screen.findViewById(R.id.collision_status);

		assertEquals("Resolving 1 of 4", status.getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.collision_prev).getVisibility());
		assertEquals("Kitchen here", text(pager.findViewWithTag(0), R.id.collision_item_head));
		assertEquals("Kitchen there", text(pager.findViewWithTag(1), R.id.collision_item_head));
		// the edit made here is the newer one: offered first
		assertEquals(0, pager.getCurrentItem());
		// Next leaves the first conflict on page 0, so Kitchen is settled with the version made
		// here.
		next.performClick();

		assertEquals("Hall there", text(pager.findViewWithTag(1), R.id.collision_item_head));
		// Turning to page 1 chooses the server's version for Hall. The footers then name the
		// chosen page as used and the other as discarded.
		pager.setCurrentItem(1);
		assertEquals("USE THIS REMOTE VERSION", text(pager.findViewWithTag(1), R.id.collision_item_footer));
		assertEquals("DISCARD THIS LOCAL VERSION", text(pager.findViewWithTag(0), R.id.collision_item_footer));
		// back and forth keeps the choice
		screen.findViewById(R.id.collision_prev).performClick();
		assertEquals("Kitchen here", text(pager.findViewWithTag(0), R.id.collision_item_head));
		assertEquals(0, pager.getCurrentItem());
		next.performClick();
		assertEquals(1, pager.getCurrentItem());
		next.performClick();

		assertEquals("Attic here", text(pager.findViewWithTag(0), R.id.collision_item_head));
		// Menu item 2 is "Keep both". Afterwards both footers read USE, with neither side
		// discarded.
		shadowOf(screen).clickMenuItem(2);
		assertEquals("USE THIS LOCAL VERSION", text(pager.findViewWithTag(0), R.id.collision_item_footer));
		assertEquals("USE THIS REMOTE VERSION", text(pager.findViewWithTag(1), R.id.collision_item_footer));
		next.performClick();

		// the server deleted this one: keeping both keeps the plan made here
		assertEquals("Resolving 4 of 4", status.getText().toString());
		assertEquals(View.VISIBLE, pager.findViewWithTag(1).findViewById(R.id.collision_plan_deleted).getVisibility());
		assertEquals("IGNORE THIS REMOTE DELETION", text(pager.findViewWithTag(1), R.id.collision_item_footer));
		shadowOf(screen).clickMenuItem(2);
		// On the last conflict, the next button becomes the Done button.
		assertEquals(app.getString(R.string.collision_button_done), ((TextView) next).getText().toString());
		next.performClick();

		assertTrue(screen.isFinishing());
		assertNull(CollisionResolverActivity.pendingConflicts);
		// kept here: sent again on top of the server's version
		PlanDatabase.PlanRecord r = db.findPlanById(mine);
		assertEquals("Kitchen here", r.title);
		// The local edit is kept on top of the server's version 3, so its own version 4 is one
		// ahead. The assertions below show it in the next sync's pending changes.
		assertEquals(3, r.remoteVersion);
		assertEquals(4, r.version);
		// taken from the server
		r = db.findPlanById(theirs);
		assertEquals("Hall there", r.title);
		// Taken from the server, its version equals the remote version, so nothing is left to
		// send.
		assertEquals(r.version, r.remoteVersion);
		// both: the synced plan is the server's, this device's version stays as a new plan
		assertEquals("Attic there", db.findPlanById(both).title);
		assertEquals(1, plansTitled("Attic here"));
		// the deletion is not taken
		r = db.findPlanById(gone);
		assertFalse(r.deleted);
		assertEquals("Garage here", r.title);
		// No plan titled "Garage" is left: keeping both after a remote deletion keeps only "Garage
		// here", with no extra copy.
		assertEquals(0, plansTitled("Garage"));
		// what the next sync sends: the plans kept here
		List<Long> pending = new ArrayList<>();
		for (PlanDatabase.PlanRecord p : db.queryPendingChanges()) {
			pending.add(p.localId);
		}
		assertTrue(pending.contains(mine) && pending.contains(gone));
		assertFalse(pending.contains(theirs) || pending.contains(both));

		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		assertEquals("me@example.org", sync.getStringExtra("email"));
		assertEquals("secret", sync.getStringExtra("pass"));
		assertFalse(sync.getBooleanExtra("full", true));
	}

	@Test
	public void leavingBeforeDoneAppliesNothing() {
		long id = conflict("Kitchen", 21, false);
		ActivityController<CollisionResolverActivity> c = open(new Intent());
		ViewPager pager = c.get().findViewById(R.id.collision_pager);
		pager.setCurrentItem(1);
		// The Home menu item leaves the screen with pager page 1 showing, so even a choice in view
		// is not applied.
		shadowOf(c.get()).clickMenuItem(android.R.id.home);
		assertTrue(c.get().isFinishing());
		assertEquals(app.getString(R.string.collision_incomplete), ShadowToast.getTextOfLatestToast());
		assertEquals("Kitchen here", db.findPlanById(id).title);
		assertNull(shadowOf(app).getNextStartedService());
		// the conflicts wait for the next visit
		assertEquals(1, CollisionResolverActivity.pendingConflicts.size());
	}
}
