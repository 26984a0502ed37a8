package com.ml.planik.android.properties;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.EditTextPreference;

import app.collision.Room;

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

/** A room's properties edited on the properties screen and applied to the plan by the editor. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPropertiesTest {

	@Test
	public void roomPropertiesApplied() throws Exception {
		PlanMieszkaniaActivity editor = PlanEditorOpener.open();
		// the editor's room tool has drawn a room and selected it: its properties button
		Room room = PlanEditorOpener.view(editor).getCanvas().model.getCurrentLevel().rooms.get(0);
		editor.findViewById(R.id.selected_element_action).performClick();
		idle();
		ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(PropertiesActivity.class.getName(), request.intent.getComponent().getClassName());

		PropertiesActivity properties = Robolectric.buildActivity(PropertiesActivity.class, request.intent).setup().get();
		EditTextPreference tag = (EditTextPreference) properties.findPreference("tag");
		if (tag.getOnPreferenceChangeListener().onPreferenceChange(tag, "Kitchen")) {
			tag.setText("Kitchen");
		}
		((LengthPreference) properties.findPreference("raisedFloor")).setLength(12);
		properties.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(properties).getResultCode());

		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(properties).getResultIntent());
		idle();
		assertEquals("Kitchen", room.getName());
		assertEquals(12, room.getRotation(), 0.001);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
