package app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.collision.Level;
import app.collision.Project;
import app.collision.Room;
import app.collision.Wall;
import app.furniture.Furniture;
import app.furniture.ShapeView;
import app.furniture.SymbolLibrary;
import app.helpers.PrefsStore;
import app.label.StyledLabel;
import app.math.MathUtil;
import app.math.PurchaseManager;

import com.ml.planik.android.LengthPreference;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.activity.plan.EditorScreen;
import com.ml.planik.android.activity.plan.SymbolListView;
import com.ml.planik.android.properties.PropertiesActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The symbol catalog of the editor: placing symbols, the command strings they draw from, snapping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogPlacementTest {

	/** A new project of the list with a 400 x 400 room (walls 20 thick, outside it) at the origin. */
	private static EditorScreen editorWithRoom() {
		Project p = ListActivity.createProject(RuntimeEnvironment.getApplication(), 0);
		Level ground = p.getCurrentLevel();
		ground.addRoom(Room.createRectangle(0, 0, ground, 20));
		return EditorScreen.open(p);
	}

	private static List<Furniture> items(EditorScreen e) {
		return e.project.getCurrentLevel().attachments.getItems();
	}

	/** The row of the symbol list showing the text. */
	private static View row(SymbolListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text.contentEquals(((TextView) row.findViewById(R.id.symbol_row_label)).getText())) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** A tap on a row of the list, as the finger gives it. */
	private static void tapRow(EditorScreen e, SymbolListView list, String text) {
		e.draw();
		View row = row(list, text);
		EditorScreen.tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
	}

	/** Starts placing a symbol of the library as its catalog row does, then taps the plan where it goes. */
	private static Furniture place(EditorScreen e, String key, double x, double y) {
		new KeyItem(key).onTap(e.controller, x, y);
		e.tapPlan(x, y);
		return items(e).get(items(e).size() - 1);
	}

	@Test
	public void placeSymbolFromCatalog() {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("symbolListHidden", true).commit();
		EditorScreen e = editorWithRoom();
		SymbolListView list = e.activity.findViewById(R.id.symbolList);

		// the catalog slides in from its handle and lists the categories by name
		View handle = e.activity.findViewById(R.id.symbolHandle);
		assertEquals(View.VISIBLE, handle.getVisibility());
		handle.performClick();
		EditorScreen.idle();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.GONE, handle.getVisibility());
		tapRow(e, list, "Bathroom");
		e.draw();
		assertEquals(e.activity.getString(R.string.plan_symbol_back), ((TextView) list.getChildAt(0).findViewById(R.id.symbol_row_label)).getText());

		// searched by name, the toilet: a tap on its row, a tap on the plan
		((EditText) e.activity.findViewById(R.id.symbolSearch)).setText("WC");
		EditorScreen.idle();
		tapRow(e, list, "WC");
		e.tapPlan(200, 200);

		// in the plan with the size of its command string (#size=37,56.5), where the finger was, selected
		assertEquals(1, items(e).size());
		ShapeView wc = (ShapeView) items(e).get(0);
		assertEquals("bathroom.wc", wc.getCommand());
		assertTrue(SymbolLibrary.drawingCommands.get("bathroom.wc").startsWith("#size=37,56.5|"));
		assertEquals(37, wc.getWidth(), 1e-9);
		assertEquals(56.5, wc.getDepth(), 1e-9);
		assertEquals(200, wc.getCenterX(), 1e-3);
		assertEquals(200, wc.getCenterY(), 1e-3);
		assertSame(wc, e.canvas.getSelectedItem());

		// and in the project saved on leaving
		e.screen.pause();
		Furniture saved = EditorScreen.stored(e.id).getCurrentLevel().attachments.getItems().get(0);
		assertEquals("bathroom.wc", saved.getCommand());
		assertEquals(37, saved.getWidth(), 1e-3);
		assertEquals(56.5, saved.getDepth(), 1e-3);
	}

	/** Drags a side of the selected item (0 top, 1 right, 2 bottom, 3 left) by the finger. */
	private static void dragSide(EditorScreen e, Furniture f, int side, double dx, double dy) {
		double[] marker = new double[5];
		f.pieces.get(side).fillMarkerGeometry(marker, 1, true);
		e.dragPlan(marker[0], marker[1], marker[0] + dx, marker[1] + dy);
	}

	@Test
	public void commandStringSizes() {
		SymbolLibrary.drawingCommands.put("test.sized", "#size=120,60|#min=40,30|#max=200,100|Rbl:br:tr:tl");
		SymbolLibrary.drawingCommands.put("test.ratio", "#ratio=2|#size=100|#min=50|#max=150|Rbl:br:tr:tl");
		SymbolLibrary.drawingCommands.put("test.steps", "#size=80,50|#widths=60,80,100|#heights=40,50|Rbl:br:tr:tl");
		EditorScreen e = editorWithRoom();

		// #size is the size placed; a side dragged stops at #max and at #min
		Furniture sized = place(e, "test.sized", 200, 200);
		assertEquals(120, sized.getWidth(), 1e-9);
		assertEquals(60, sized.getDepth(), 1e-9);
		dragSide(e, sized, 1, 150, 0);
		assertEquals(200, sized.getWidth(), 1e-6);
		dragSide(e, sized, 1, -250, 0);
		assertEquals(40, sized.getWidth(), 1e-6);
		dragSide(e, sized, 2, 0, 150);
		assertEquals(100, sized.getDepth(), 1e-6);
		assertEquals(40, sized.getWidth(), 1e-6);
		e.controller.selectAction(null, false);

		// with #ratio one number gives both sizes (width = ratio x depth), and they keep it when resized
		Furniture ratio = place(e, "test.ratio", 200, 200);
		assertEquals(100, ratio.getWidth(), 1e-9);
		assertEquals(50, ratio.getDepth(), 1e-9);
		dragSide(e, ratio, 1, 100, 0);
		assertEquals(150, ratio.getWidth(), 1e-6);
		assertEquals(75, ratio.getDepth(), 1e-6);
		e.controller.selectAction(null, false);

		// #widths and #heights: a size dragged snaps to the nearest one listed, the opposite side stays
		Furniture steps = place(e, "test.steps", 200, 200);
		assertEquals(80, steps.getWidth(), 1e-9);
		dragSide(e, steps, 1, 40, 0);
		assertEquals(100, steps.getWidth(), 1e-9);
		assertEquals(160, steps.getCenterX() - 50, 1e-3);
		dragSide(e, steps, 2, 0, -30);
		assertEquals(40, steps.getDepth(), 1e-9);
		assertEquals(175, steps.getCenterY() - 20, 1e-3);
	}

	@Test
	public void officeChairStaysSquareWhenResized() {
		EditorScreen e = editorWithRoom();
		Furniture chair = place(e, Furniture.Type.OFFICE_CHAIR, 200, 200);
		assertEquals(50, chair.getWidth(), 1e-9);
		assertEquals(50, chair.getDepth(), 1e-9);
		// either side dragged far out or in stops at the same limits, the other size following
		dragSide(e, chair, 2, 0, 150);
		assertEquals(120, chair.getDepth(), 1e-6);
		assertEquals(120, chair.getWidth(), 1e-6);
		dragSide(e, chair, 1, -150, 0);
		assertEquals(50, chair.getWidth(), 1e-6);
		assertEquals(50, chair.getDepth(), 1e-6);
	}

	/** Presses the first button of the selection's toolbar (laid out whole) that shows the string. */
	private static void press(EditorScreen e, int label) {
		androidx.recyclerview.widget.RecyclerView list = e.activity.findViewById(R.id.actionList);
		list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 20000, 300);
		for (int i = 0; i < list.getChildCount(); i++) {
			View b = list.getChildAt(i);
			if (e.activity.getString(label).contentEquals(((TextView) b.findViewById(R.id.title)).getText())) {
				b.performClick();
				EditorScreen.idle();
				return;
			}
		}
		throw new AssertionError("no button " + e.activity.getString(label) + " in " + EditorScreen.texts(list));
	}

	/**
	 * Drags the item at a plan point by (dx, dy): the first of the five steps of the finger only takes
	 * it past the touch slop (DragAction's threshold), the item follows the other four.
	 */
	private static void move(EditorScreen e, double x, double y, double dx, double dy) {
		e.dragPlan(x, y, x + dx * 5 / 4, y + dy * 5 / 4);
	}

	@Test
	public void moveRotateSnapToWall() {
		EditorScreen e = editorWithRoom();
		Furniture bed = place(e, "bedroom.bunkbed", 200, 200);
		move(e, 200, 200, -80, -40);
		assertEquals(120, bed.getCenterX(), 1e-3);
		assertEquals(160, bed.getCenterY(), 1e-3);
		// let go 3 short of the wall's inner face (x = 0), its left side snaps onto it
		move(e, 120, 160, -69.5, 0);
		assertEquals(95 / 2.0, bed.getCenterX(), 1e-6);
		assertEquals(160, bed.getCenterY(), 1e-3);
		// its turning handle, dragged a quarter turn round its centre, turns it
		e.draw();
		app.collision.Point h = bed.getRotateHandle(Math.sqrt(Project.pickRadiusSquared));
		double r = h.y - bed.getCenterY();
		// a finger's many small moves (the drag counts from where it leaves the touch radius)
		float[] a = e.screen(h.x, h.y);
		float[] b = e.screen(bed.getCenterX() + r, bed.getCenterY());
		long t = android.os.SystemClock.uptimeMillis();
		e.view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, a[0], a[1], 0));
		for (int i = 1; i <= 60; i++) {
			e.view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, android.view.MotionEvent.ACTION_MOVE,
					a[0] + (b[0] - a[0]) * i / 60, a[1] + (b[1] - a[1]) * i / 60, 0));
		}
		e.view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 61, android.view.MotionEvent.ACTION_UP, b[0], b[1], 0));
		EditorScreen.idle();
		assertEquals(-Math.PI / 2, bed.getAngle(), Math.toRadians(15));
	}

	@Test
	public void mirrorAndArrangedCopies() {
		EditorScreen e = editorWithRoom();
		Furniture wc = place(e, "bathroom.wc", 100, 100);
		press(e, 2131886266);
		assertTrue(wc.isReversedX());
		// copies: the arrange dialog, 2 more along x and 1 along y, spaced by the size + 10
		int before = items(e).size();
		press(e, R.string.objectCopy);
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.furniture_arrange_x)).setText("2");
		((EditText) d.findViewById(R.id.furniture_arrange_y)).setText("1");
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		EditorScreen.idle();
		assertEquals(before + 5, items(e).size());
		Furniture last = items(e).get(items(e).size() - 1);
		assertEquals(100 + 2 * 47, last.getCenterX(), 1e-3);
		assertEquals(100 + 66.5, last.getCenterY(), 1e-3);
		assertEquals("bathroom.wc", last.getCommand());
		assertTrue(last.isReversedX());
	}

	@Test
	public void mirrorCornerCabinetTogglesX() {
		EditorScreen e = editorWithRoom();
		Furniture cabinet = place(e, Furniture.Type.CORNER_CABINET, 200, 200);
		// mirrored like any item, along x; a second mirror turns it back
		press(e, 2131886266);
		assertTrue(cabinet.isReversedX());
		assertFalse(cabinet.isReversedY());
		press(e, 2131886266);
		assertFalse(cabinet.isReversedX());
	}

	/**
	 * Opens the properties screen of the selection from its panel's button, as the editor starts it,
	 * sets lengths/numbers on it (key, value pairs), leaves it and hands its result to the editor.
	 */
	private static PropertiesActivity editProperties(EditorScreen e, Object... keyValues) {
		e.activity.findViewById(R.id.selected_element_action).performClick();
		EditorScreen.idle();
		Intent request = shadowOf(e.activity).getNextStartedActivityForResult().intent;
		PropertiesActivity page = Robolectric.buildActivity(PropertiesActivity.class, request).setup().get();
		for (int i = 0; i < keyValues.length; i += 2) {
			((LengthPreference) page.findPreference((String) keyValues[i])).setLength((Double) keyValues[i + 1]);
		}
		page.onBackPressed();
		shadowOf(e.activity).receiveResult(request, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		EditorScreen.idle();
		return page;
	}

	@Test
	public void itemParametersAndRotation() {
		EditorScreen e = editorWithRoom();
		Furniture stairs = place(e, Furniture.Type.STAIRS, 200, 200);
		// the page shows the stairs' own rows (railing height) beside the common ones (rotation)
		editProperties(e, "rotation", 90d, "railingHeight", 95d);
		assertEquals(-Math.PI / 2, stairs.getAngle(), 1e-9);
		PropertiesActivity again = editProperties(e);
		assertEquals(90, ((LengthPreference) again.findPreference("rotation")).getLength(), 1e-9);
		assertEquals(95, ((LengthPreference) again.findPreference("railingHeight")).getLength(), 1e-9);
	}

	@Test
	public void pillarTurnedByItsRotationRow() {
		EditorScreen e = editorWithRoom();
		Wall pillar = new Wall(e.project.getCurrentLevel().rooms.get(0), 50, 200, 300, 0, 12);
		e.project.getCurrentLevel().rooms.get(0).addPillar(pillar);
		e.tapPlan(200, 200);
		assertSame(pillar, e.canvas.getSelectedItem());
		// a half turn typed on its page turns it round: it now runs towards -x, as long as before
		editProperties(e, "rotation", 180d);
		assertEquals(-300, pillar.getDeltaX(), 1e-6);
		assertEquals(0, pillar.getDeltaY(), 1e-6);
	}

	@Test
	public void ladderPropertiesApply() {
		EditorScreen e = editorWithRoom();
		Furniture ladder = place(e, Furniture.Type.LADDER, 200, 200);
		editProperties(e, "stepDepth", 10d);
		Map<String, String> saved = new HashMap<>();
		ladder.putAttributes(saved);
		assertEquals(MathUtil.formatDouble(10), saved.get("sd"));
		assertEquals(10, ((LengthPreference) editProperties(e).findPreference("stepDepth")).getLength(), 1e-9);
	}

	private static Furniture place(EditorScreen e, Furniture.Type type, double x, double y) {
		new StyleItem(type).onTap(e.controller, x, y);
		e.tapPlan(x, y);
		return items(e).get(items(e).size() - 1);
	}

	@Test
	public void groupSelectMatchingDelete() {
		EditorScreen e = editorWithRoom();
		Furniture a = place(e, Furniture.Type.STAIRS, 60, 100);
		Furniture b = place(e, Furniture.Type.STAIRS, 340, 100);
		Furniture bed = place(e, "bedroom.bunkbed", 200, 270);
		a.setName("stairs");
		b.setName("stairs");
		e.controller.selectAction(null, false);
		e.tapPlan(60, 100);
		// a group of the first stairs; the tagged ones of the same kind join it through "select matching"
		press(e, R.string.item_make_group);
		press(e, R.string.select_matching_item);
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		EditorScreen.idle();
		assertSame(a.getParent(), b.getParent());
		// a tap adds the bed (an untagged symbol); "done" selects the group, which deletes as one
		e.tapPlan(200, 270);
		assertSame(a.getParent(), bed.getParent());
		press(e, 2131886269);
		assertSame(a.getParent(), e.canvas.getSelectedItem());
		press(e, R.string.action_item_delete);
		assertEquals(0, items(e).size());
	}

	/** The label of the list's row at a position, as the list binds it. */
	private static TextView rowLabel(SymbolListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.symbol_row_label);
	}

	/** Notes a name that reads as a key (lower-case first letter, underscores): one whose string was not found. */
	private static void checkName(List<String> keys, Object where, CharSequence name) {
		if (name == null || name.length() == 0 || Character.isLowerCase(name.charAt(0)) || name.toString().contains("_")) {
			keys.add(where + ": " + name);
		}
	}

	/**
	 * The names the catalog, the selection panel and the label dialog look up by key at run time:
	 * every row of every category (without the partner licences and with them), the panel title and
	 * colour parts of every item placed from them, a room, a balcony and the new label's dialog.
	 */
	@Test
	public void namesLookedUpHaveStrings() {
		EditorScreen e = editorWithRoom();
		SymbolListView list = e.activity.findViewById(R.id.symbolList);
		List<String> keys = new ArrayList<>();
		e.tapPlan(100, 100);
		checkName(keys, "room", ((TextView) e.activity.findViewById(R.id.selected_element_name)).getText());
		press(e, R.string.action_room_balcony);
		e.tapPlan(100, 100);
		checkName(keys, "balcony", ((TextView) e.activity.findViewById(R.id.selected_element_name)).getText());
		e.controller.selectAction(null, false);
		new DescriptionItem(StyledLabel.Style.TRANSPARENT).onTap(e.controller, 100, 100);
		e.tapPlan(100, 100);
		checkName(keys, "label dialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		PurchaseManager purchases = PurchaseManager.getInstance(PrefsStore.getInstance(e.activity));
		for (boolean licensed : new boolean[] {false, true}) {
			for (int i = 0; licensed && i < PurchaseManager.Product.values().length; i++) {
				purchases.redeemCoupons(PurchaseManager.Product.values()[i].key, "test", false, false);
			}
			for (FurnitureCategory c : FurnitureCategory.values()) {
				list.openCategory(c);
				for (int i = 1; i < list.getAdapter().getCount(); i++) {
					if (rowLabel(list, i).getVisibility() == View.VISIBLE) {
						checkName(keys, c + " row " + i, rowLabel(list, i).getText());
					}
				}
				ItemProvider provider = c.createItems(new ViewState(purchases), list);
				for (int i = 0; licensed && i < provider.getCount(); i++) {
					e.controller.selectAction(null, false);
					int before = items(e).size();
					if (provider.getItem(i).onTap(e.controller, 200, 200)) {
						e.tapPlan(200, 200);
					}
					if (items(e).size() > before) {
						Furniture f = (Furniture) e.canvas.getSelectedItem();
						checkName(keys, c + " panel " + i, ((TextView) e.activity.findViewById(R.id.selected_element_name)).getText());
						for (int k = 0; k < f.getPointCount(); k++) {
							if (f.getPointName(k) != null) {
								checkName(keys, c + " colour " + i, f.getPointName(k));
							}
						}
					}
				}
			}
		}
		assertEquals("[]", keys.toString());
	}

	/** Every symbol that a plan file may hold has a name for the panel and the user library: its display name or a string. */
	@Test
	public void everySymbolHasAName() {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> missing = new ArrayList<>();
		for (String key : app.furniture.SymbolLibrary.drawingCommands.keySet()) {
			if (!app.furniture.SymbolLibrary.displayNames.containsKey(key)
					&& res.getIdentifier("command_stuff_" + key.replace('.', '_'), "string", com.ml.planik.android.activity.plan.PlanMieszkaniaActivity.resourcePackage) == 0) {
				missing.add(key);
			}
		}
		assertEquals("[]", missing.toString());
	}

	/** The double openings of the catalog read apart from the single ones. */
	@Test
	public void doubleOpeningsNamedApart() {
		SymbolListView list = editorWithRoom().activity.findViewById(R.id.symbolList);
		list.openCategory(FurnitureCategory.DOORS);
		Set<String> names = new HashSet<>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertTrue("twice: " + rowLabel(list, i).getText(), names.add(rowLabel(list, i).getText().toString()));
		}
		assertTrue(names.contains("Double sliding door"));
	}
}
