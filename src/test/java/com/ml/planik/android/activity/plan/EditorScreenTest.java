package com.ml.planik.android.activity.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.WallJoint;
import app.helpers.PlanDatabase;

import com.ml.planik.android.AppStatics;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.list.ListActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The plan editor opened on a saved project: drawing, zoom, levels, undo and the save on leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreenTest {

	/** A new project of the list with a 400 x 400 room on the ground floor and one on an upper floor. */
	private static Project twoFloors() {
		Project p = ListActivity.createProject(RuntimeEnvironment.getApplication(), 0);
		Level ground = p.getCurrentLevel();
		ground.addRoom(Room.createRectangle(0, 0, ground, 20));
		Level upper = p.addLevel(new Level(1, "Upper", p, 250), true);
		upper.addRoom(Room.createRectangle(0, 0, upper, 20));
		p.setCurrentLevel(ground.getId());
		return p;
	}

	/** The smallest x and y of the room's corners. */
	private static double[] corner(Room room) {
		double[] min = {Double.MAX_VALUE, Double.MAX_VALUE};
		for (WallJoint j : room.corners) {
			min[0] = Math.min(min[0], j.posX);
			min[1] = Math.min(min[1], j.posY);
		}
		return min;
	}

	@Test
	public void openZoomSwitchLevelUndoAndSaveOnPause() {
		Project saved = twoFloors();
		EditorScreen e = EditorScreen.open(saved);
		assertEquals(2, e.project.getLevelCount());
		assertEquals(saved.getCurrentLevel().getDescription(), e.project.getCurrentLevel().getDescription());

		// a PNG of the editor shows the room: its floor where the room is, the bare plan beside it
		Bitmap png = e.png();
		int floor = e.pixel(png, 200, 200);
		assertEquals(Color.WHITE, e.pixel(png, -150, 200));
		assertNotEquals(Color.WHITE, floor);
		assertEquals(floor, e.pixel(png, 50, 350));

		// zoom in from the bottom toolbar: 1.5 times larger around the view centre
		double scale = e.canvas.getTransform().scale;
		app.collision.Point centre = e.world(e.view.getWidth() / 2f, e.view.getHeight() / 2f);
		assertTrue(e.press(R.id.bottomList, "Zoom in"));
		e.draw();
		assertEquals(scale * 1.5, e.canvas.getTransform().scale, 1e-6);
		float[] c = e.screen(centre.x, centre.y);
		assertEquals(e.view.getWidth() / 2f, c[0], 1);
		assertEquals(e.view.getHeight() / 2f, c[1], 1);

		// switch level from the menu's level list (top level first)
		shadowOf(e.activity).clickMenuItem(R.id.plan_menu_levels);
		AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Upper", EditorScreen.texts(levels.getListView().getAdapter().getView(0, null, levels.getListView())).split("\\|")[0]);
		shadowOf(levels).clickOnItem(0);
		EditorScreen.idle();
		Level upper = e.project.getCurrentLevel();
		assertEquals("Upper", upper.getDescription());
		assertEquals("Upper", e.activity.getSupportActionBar().getSubtitle());

		// move the upper room twice with the finger; undo takes back the second move
		Room room = upper.rooms.get(0);
		e.tapPlan(200, 200);
		assertSame(room, e.canvas.getSelectedItem());
		e.dragPlan(200, 200, 300, 200);
		double[] moved = corner(room);
		assertTrue(moved[0] > 50);
		assertEquals(0, moved[1], 1e-6);
		e.dragPlan(moved[0] + 200, 200, moved[0] + 200, 300);
		assertTrue(corner(room)[1] > 50);
		assertTrue(e.press(R.id.bottomList, "Undo"));
		assertEquals(moved[0], corner(e.project.getCurrentLevel().rooms.get(0))[0], 1e-3);
		assertEquals(0, corner(e.project.getCurrentLevel().rooms.get(0))[1], 1e-3);

		// leaving the editor saves the plan as it stands
		e.screen.pause();
		Project stored = EditorScreen.stored(e.id);
		assertEquals("Upper", stored.getCurrentLevel().getDescription());
		assertEquals(moved[0], corner(stored.getCurrentLevel().rooms.get(0))[0], 1e-3);
		assertEquals(0, corner(stored.getCurrentLevel().rooms.get(0))[1], 1e-3);
		assertEquals(0, corner(stored.getLevel(0).rooms.get(0))[0], 1e-3);
	}

	/** One room on the ground floor of a new project of the list. */
	private static Project oneRoom() {
		Project p = ListActivity.createProject(RuntimeEnvironment.getApplication(), 0);
		p.getCurrentLevel().addRoom(Room.createRectangle(0, 0, p.getCurrentLevel(), 20));
		return p;
	}

	@Test
	public void undoHistory() {
		EditorScreen e = EditorScreen.open(oneRoom());
		assertFalse(e.button(R.id.bottomList, "Undo").isEnabled());
		assertFalse(e.button(R.id.bottomList, "Redo").isEnabled());

		// three levels added from the level toolbar; every third change is written to the store at once
		e.activity.findViewById(R.id.expandToolbar).performClick();
		assertTrue(e.press(R.id.actionList, "Add level"));
		assertTrue(e.press(R.id.actionList, "Add level"));
		assertEquals(1, EditorScreen.stored(e.id).getLevelCount());
		assertTrue(e.press(R.id.actionList, "Add level"));
		assertEquals(4, e.project.getLevelCount());
		assertEquals(4, EditorScreen.stored(e.id).getLevelCount());

		// undo steps back one change at a time, redo forward again
		assertTrue(e.press(R.id.bottomList, "Undo"));
		assertTrue(e.press(R.id.bottomList, "Undo"));
		assertEquals(2, e.project.getLevelCount());
		assertTrue(e.press(R.id.bottomList, "Redo"));
		assertEquals(3, e.project.getLevelCount());
		assertTrue(e.button(R.id.bottomList, "Redo").isEnabled());

		// a new change after an undo drops what was left to redo
		e.activity.findViewById(R.id.expandToolbar).performClick();
		assertTrue(e.press(R.id.actionList, "Add level"));
		assertEquals(4, e.project.getLevelCount());
		assertFalse(e.button(R.id.bottomList, "Redo").isEnabled());

		// the history stays with the plan when it is opened again (on the ground floor), down to the
		// state it was opened in
		shadowOf(e.activity).clickMenuItem(R.id.plan_menu_levels);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		e.screen.pause().stop().destroy();
		e = EditorScreen.reopen(e.id);
		assertEquals(4, e.project.getLevelCount());
		for (int levels = 3; levels >= 1; levels--) {
			assertTrue(e.press(R.id.bottomList, "Undo"));
			assertEquals(levels, e.project.getLevelCount());
		}
		assertFalse(e.button(R.id.bottomList, "Undo").isEnabled());

		// another plan starts with a history of its own
		e.screen.pause().stop().destroy();
		e = EditorScreen.open(oneRoom());
		assertFalse(e.button(R.id.bottomList, "Undo").isEnabled());
		assertFalse(e.button(R.id.bottomList, "Redo").isEnabled());
	}

	@Test
	public void levelOrder() {
		EditorScreen e = EditorScreen.open(twoFloors());
		Level ground = e.project.getLevel(0);
		Level upper = e.project.getLevel(1);
		assertSame(ground, e.project.getCurrentLevel());
		assertEquals(null, e.project.getLowerLevel());

		// a level added from the level toolbar goes on top and becomes the current one, drawn over the one below
		e.activity.findViewById(R.id.expandToolbar).performClick();
		assertTrue(e.press(R.id.actionList, "Add level"));
		Level added = e.project.getCurrentLevel();
		assertEquals(3, e.project.getLevelCount());
		assertSame(added, e.project.getLevel(2));
		assertEquals(2, added.getIndex());
		assertSame(upper, e.project.getLowerLevel());

		// the level list shows the top level first, each with its floor area, the current one marked
		shadowOf(e.activity).clickMenuItem(R.id.plan_menu_levels);
		AlertDialog levels = (AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.ListAdapter rows = levels.getListView().getAdapter();
		assertEquals(3, rows.getCount());
		assertEquals(added.getDescription() + "|0 m²|", EditorScreen.texts(rows.getView(0, null, levels.getListView())));
		assertEquals("Upper|16 m²|", EditorScreen.texts(rows.getView(1, null, levels.getListView())));
		assertEquals(ground.getId(), rows.getItemId(2));
		assertTrue(rows.getView(0, null, levels.getListView()).getBackground() != null);
		assertTrue(rows.getView(2, null, levels.getListView()).getBackground() == null);

		// the lowest level from the list: the level tools step up one level at a time and stop at either end
		shadowOf(levels).clickOnItem(2);
		EditorScreen.idle();
		assertSame(ground, e.project.getCurrentLevel());
		assertFalse(e.button(R.id.actionList, "Level above").isEnabled());
		assertTrue(e.press(R.id.actionList, "Level below"));
		assertSame(upper, e.project.getCurrentLevel());
		assertTrue(e.press(R.id.actionList, "Level below"));
		assertSame(added, e.project.getCurrentLevel());
		assertFalse(e.button(R.id.actionList, "Level below").isEnabled());
		assertTrue(e.press(R.id.actionList, "Level above"));
		assertSame(upper, e.project.getCurrentLevel());
		assertSame(ground, e.project.getLowerLevel());
	}

	@Test
	public void snapDistanceAndSnapSwitch() {
		// a new install's toolbar has the snap switch; the snap distance button once chosen in the settings
		EditorScreen e = EditorScreen.open(oneRoom());
		e.button(R.id.bottomList, "Snap");
		e.screen.pause().stop().destroy();
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("toolbar_buttons", "snap|snap_distance").commit();
		e = EditorScreen.open(oneRoom());

		// the distance typed on the keypad is kept to a tenth
		assertEquals(25.5, typeSnapDistance(e, "25.46", true), 1e-9);
		// no more than 300
		assertEquals(300, typeSnapDistance(e, "450", true), 1e-9);
		// cancelled, nothing changes
		assertEquals(300, typeSnapDistance(e, "12", false), 1e-9);

		// the snap switch turns snapping off for the plan and in the settings
		assertTrue(e.project.isSnapEnabled());
		assertTrue(e.press(R.id.bottomList, "Snap"));
		assertFalse(e.project.isSnapEnabled());
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(e.activity).getBoolean("magnet", true));

		// both kept when the plan is left and opened again
		e.screen.pause().stop().destroy();
		assertEquals(300, EditorScreen.stored(e.id).getInteriorSnap(), 1e-9);
		e = EditorScreen.reopen(e.id);
		assertEquals(300, e.project.getInteriorSnap(), 1e-9);
		assertFalse(e.project.isSnapEnabled());
	}

	/** Types the text on the keypad of the snap distance button and confirms or cancels it. */
	private static double typeSnapDistance(EditorScreen e, String text, boolean ok) {
		assertTrue(e.press(R.id.bottomList, "Snap distance"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (char ch : text.toCharArray()) {
			dialog.getWindow().getDecorView().findViewWithTag(ch == '.' ? "dot" : String.valueOf(ch)).performClick();
		}
		dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		EditorScreen.idle();
		assertFalse(dialog.isShowing());
		return e.project.getInteriorSnap();
	}

	/** The button of the rate panel that reads the text. */
	private static View rateButton(EditorScreen e, int text) {
		ArrayList<View> found = new ArrayList<>();
		e.activity.findViewById(R.id.ratePanel).findViewsWithText(found, e.activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		return found.get(0);
	}

	/**
	 * The rate panel, shown once the editor has been opened ten times and there are three plans: the
	 * button reading "No thanks" only hides it for good, the one reading "Rate now" opens the store.
	 */
	@Test
	public void ratePanelButtonsDoWhatTheySay() {
		AppStatics.reset();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putInt("ratePanelDisplay", 10).commit();
		PlanDatabase db = PlanDatabase.getInstance().open(RuntimeEnvironment.getApplication());
		db.insertNewPlan(twoFloors());
		db.insertNewPlan(twoFloors());
		db.close();
		EditorScreen e = EditorScreen.open(twoFloors());
		View panel = e.activity.findViewById(R.id.ratePanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		shadowOf(e.activity).clearNextStartedActivities();
		rateButton(e, R.string.rate_no_thanks).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(shadowOf(e.activity).getNextStartedActivity());

		prefs.edit().putBoolean("plan_rated", false).commit();
		e = EditorScreen.reopen(e.id);
		shadowOf(e.activity).clearNextStartedActivities();
		rateButton(e, R.string.rate_ok).performClick();
		Intent store = shadowOf(e.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + e.activity.getPackageName(), store.getDataString());
		assertEquals(View.GONE, e.activity.findViewById(R.id.ratePanel).getVisibility());
	}
}
