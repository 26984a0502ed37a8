/*
 * Checks that edits made on PropertiesActivity reach the plan. The editor opened by
 * PlanEditorOpener starts the properties screen for a result, and the test builds that screen from
 * the request intent. Preferences are changed as a user would change them, back is pressed, and
 * the result intent is fed back to the editor. The room test also checks how the name preference's
 * dialog opens.
 */
package com.ml.planik.android.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.inputmethod.InputMethodManager;

import app.collision.Project;
import app.collision.Room;

import com.ml.planik.android.ColorPreference;
import com.ml.planik.android.LengthPreference;
import com.ml.planik.android.R;
import com.ml.planik.android.activity.plan.PlanEditorOpener;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A room's and the project's properties edited on the properties screen and applied to the plan by the editor. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPropertiesTest {

	@Test
	public void roomPropertiesApplied() throws Exception {
		PlanMieszkaniaActivity editor = PlanEditorOpener.open();
		// the editor's room tool has drawn a room and selected it: its properties button
		Room room = PlanEditorOpener.view(editor).getCanvas().model.getCurrentLevel().rooms.get(0);
		// Opens the selected room's properties with a start-for-result request.
		editor.findViewById(R.id.selected_element_action).performClick();
		idle();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(PropertiesActivity.class.getName(), request.intent.getComponent().getClassName());

		PropertiesActivity properties = Robolectric.buildActivity(PropertiesActivity.class, request.intent).setup().get();
		EditTextPreference tag = (EditTextPreference) properties.findPreference("tag");
		// Calls the change listener as a user edit would, and stores the text only if the listener
		// accepts it.
		if (tag.getOnPreferenceChangeListener().onPreferenceChange(tag, "Kitchen")) {
			tag.setText("Kitchen");
		}
		// a tap on the name opens its dialog with the caret after the text and the keyboard
		PreferenceScreen screen = properties.getPreferenceScreen();
		// Finds the name preference's position in the root adapter and clicks it there, which
		// opens its dialog.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == tag) {
				screen.onItemClick(properties.getListView(), null, i, 0);
			}
		}
		// 7 is the length of "Kitchen", so the caret sits after the text.
		assertEquals(7, tag.getEditText().getSelectionStart());
		idle();
		assertTrue(shadowOf((InputMethodManager) properties.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		tag.getDialog().dismiss();
		((LengthPreference) properties.findPreference("raisedFloor")).setLength(12);
		// Back finishes with RESULT_OK and carries the edited values in the result intent.
		properties.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(properties).getResultCode());

		// The editor receives that intent as the answer to its original request.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(properties).getResultIntent());
		idle();
		assertEquals("Kitchen", room.getName());
		assertEquals(12, room.getRotation(), 0.001);
	}

	@Test
	public void projectPropertiesApplied() throws Exception {
		PlanMieszkaniaActivity editor = PlanEditorOpener.open();
		Project project = PlanEditorOpener.view(editor).getCanvas().model;
		// The menu's properties item requests the project's properties.
		shadowOf(editor).clickMenuItem(R.id.plan_menu_properties);
		idle();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		PropertiesActivity properties = Robolectric.buildActivity(PropertiesActivity.class, request.intent).setup().get();
		((LengthPreference) properties.findPreference("exteriorThickness")).setLength(25);
		((ColorPreference) properties.findPreference("wallFill")).setColor(0xff336699);
		properties.onBackPressed();

		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(properties).getResultIntent());
		idle();
		// The exterior thickness reaches the first edge of the first room.
		assertEquals(25, project.getCurrentLevel().rooms.get(0).edges.get(0).getThickness(), 0.001);
		assertEquals(0xff336699, project.getWallFill());
	}

	/**
	 * Runs the main-looper tasks due within the next 100 ms, including ones posted with a short
	 * delay.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
