/*
 * Changes settings through the real preference screens, then opens the editor to check what it
 * picked up. Values are stored in the default SharedPreferences. The editor copies some of them
 * into static fields of AppSettings when it opens, so the After hook puts those fields back. The
 * helpers stand in for user taps. choose runs a list preference's change listener and then sets
 * its value. click finds the preference's row in the screen's root adapter and forwards an item
 * click. get reads private or static fields by reflection to inspect the editor's toolbar.
 */
package com.ml.planik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import annotation.AppSettings;

import app.collision.Project;

import com.ml.planik.android.activity.plan.DrawView;
import com.ml.planik.android.activity.plan.PlanEditorOpener;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;
import com.ml.planik.android.activity.plan.PlanToolbarController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** App settings and project defaults changed on their screens and read by the editor. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@After
	public void resetSettings() {
		// the editor keeps the settings it read in static fields
		AppSettings.layoutMode = Project.LayoutMode.CM;
		// Reset after each test so that a later test does not start from the values this test's
		// editor read.
		AppSettings.mode = 0;
		AppSettings.defaultDuration = 100;
	}

	@Test
	public void settingsReadByEditor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// gridType 1 later appears in the editor as AppSettings.mode 1.
		choose(settings, "gridType", "1");
		// grid size: 60 cm typed on the keypad
		LengthPreference gridSize = (LengthPreference) settings.findPreference("gridSize");
		// The length dialog is a keypad whose keys are tagged with their digit. Pressing 6 then 0
		// enters 60 in the current units, which are still centimetres here.
		click(settings, gridSize);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getWindow().getDecorView().findViewWithTag("6").performClick();
		dialog.getWindow().getDecorView().findViewWithTag("0").performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// getLength returns centimetres.
		assertEquals(60, gridSize.getLength(), 0.001);

		// feet; snap spacing (follows the units): 3 feet measured with the meter while its keypad is open
		choose(settings, "units", "ft");
		LengthPreference snapSpacing = (LengthPreference) settings.findPreference("snapSpacing");
		click(settings, snapSpacing);
		// While this dialog is open, it takes meter readings sent as the local bluetoothBroadcast,
		// whose value is in centimetres. 60.9 / 2.54 ≈ 23.98 inches.
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// 23.98 inches round up to a whole 2 feet
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bluetoothBroadcast").putExtra("value", 60.9));
		idle();
		assertEquals("2' 0\"", ((EditText) dialog.findViewById(com.ml.planik.android.R.id.editText)).getText().toString());
		// 91.44 / 2.54 = 36 inches, exactly 3 feet.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("bluetoothBroadcast").putExtra("value", 91.44));
		idle();
		assertEquals("3' 0\"", ((EditText) dialog.findViewById(com.ml.planik.android.R.id.editText)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The stored length stays in centimetres whatever the display units: 3 feet is 91.44.
		assertEquals(91.44, snapSpacing.getLength(), 0.001);

		// toolbar buttons: zoom ticked as well
		click(settings, settings.findPreference("toolbar_buttons"));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog.getListView()).performItemClick(3);
		// The ticked entries are saved under toolbar_buttons as their keys joined by '|'.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3d|snap|zoom|zoomAll", PreferenceManager.getDefaultSharedPreferences(app).getString("toolbar_buttons", null));
		// The settings screen is closed before the editor opens, so nothing from it is still
		// pending.
		settings.finish();

		// the editor reads them
		PlanMieszkaniaActivity editor = PlanEditorOpener.open();
		// Units ft become layout mode FEET, gridType becomes mode, and the 60 cm grid size becomes
		// defaultDuration.
		assertEquals(Project.LayoutMode.FEET, AppSettings.layoutMode);
		assertEquals(1, AppSettings.mode);
		assertEquals(60, AppSettings.defaultDuration, 0.001);
		RecyclerView bottom = editor.findViewById(com.ml.planik.android.R.id.bottomList);
		// The static zoomInItem of PlanToolbarController must be in the private items list of the
		// bottom toolbar's adapter. Passing null as the object reads the static field.
		assertTrue(((List<?>) get(bottom.getAdapter(), "items")).contains(get(null, PlanToolbarController.class, "zoomInItem")));
	}

	@Test
	public void projectDefaultsReadByEditor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// opened from the settings
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The projectDefaults row starts ProjectPrefActivity instead of opening a dialog.
		click(settings, settings.findPreference("projectDefaults"));
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(ProjectPrefActivity.class.getName(), opened.getComponent().getClassName());
		ProjectPrefActivity defaults = Robolectric.buildActivity(ProjectPrefActivity.class, opened).setup().get();
		EditTextPreference wall = (EditTextPreference) defaults.findPreference("wall_thickness_text");
		// The listener is called directly, as the edit dialog would call it. The thickness is
		// stored in centimetres as a float under exteriorWallThickness, and the summary is
		// formatted with its unit.
		wall.getOnPreferenceChangeListener().onPreferenceChange(wall, "30");
		assertEquals(30, prefs.getFloat("exteriorWallThickness", 0), 0.001);
		assertEquals("30 cm", wall.getSummary().toString());
		// no length: refused, the default kept
		wall.getOnPreferenceChangeListener().onPreferenceChange(wall, "thick");
		// The text "thick" parses to no length, so the listener leaves the stored 30 unchanged.
		assertEquals(30, prefs.getFloat("exteriorWallThickness", 0), 0.001);

		// the editor's first room gets walls of the default thickness
		PlanMieszkaniaActivity editor = PlanEditorOpener.open();
		DrawView view = PlanEditorOpener.view(editor);
		// After selectAction(null, false), the current level's first room is expected to exist,
		// with its first edge at the default thickness.
		view.getCanvas().host.selectAction(null, false);
		assertEquals(30, view.getCanvas().model.getCurrentLevel().rooms.get(0).edges.get(0).getThickness(), 0.001);

		// in feet and inches
		prefs.edit().putString("units", "ft").apply();
		defaults = Robolectric.buildActivity(ProjectPrefActivity.class).setup().get();
		wall = (EditTextPreference) defaults.findPreference("wall_thickness_text");
		// 30 cm is about 11.81 inches, so in feet the text reads 1'.
		assertEquals("1'", wall.getText());
		wall.getOnPreferenceChangeListener().onPreferenceChange(wall, "1' 2\"");
		// 1' 2" is 14 inches × 2.54 = 35.56 cm.
		assertEquals(35.56, prefs.getFloat("exteriorWallThickness", 0), 0.001);
	}

	/** Picks value in the list preference key, as its dialog does. */
	private static void choose(SettingsActivity settings, String key, String value) {
		ListPreference preference = (ListPreference) settings.findPreference(key);
		// The listener must accept the value. It does not set the value itself, so setValue is
		// called next to store it as the dialog would.
		assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
		preference.setValue(value);
	}

	/** A tap on the preference's row of the settings list. */
	private static void click(SettingsActivity settings, Preference preference) {
		// The root adapter lists the screen's preferences in row order. The row is found by
		// identity and clicked at its position.
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter adapter = screen.getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				ListView list = settings.getListView();
				screen.onItemClick(list, null, i, 0);
				idle();
				return;
			}
		}
		// The preference is not a row of this screen: the test fails with its key.
		throw new AssertionError(preference.getKey());
	}

	private static Object get(Object o, String name) throws ReflectiveOperationException {
		return get(o, o.getClass(), name);
	}

	private static Object get(Object o, Class<?> type, String name) throws ReflectiveOperationException {
		// getDeclaredField looks only at the given class and not its superclasses, so type must be
		// the class that declares the field.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void idle() {
		// 100 ms of looper time is enough for dialogs and listeners posted by a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
