/*
 * Walks through a first start. The project list sees that the terms were not accepted, so it
 * starts EulaActivity and finishes itself. Accepting there stores eulaAccepted in the default
 * preferences and starts the list again, which then stays put. The sync service's real binder is
 * registered before any list is built, so a bind to it during setup reaches a live service.
 */
package com.ml.planik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.ml.planik.android.activity.list.ListActivity;
import com.ml.planik.android.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;

import java.time.Duration;

import pl.planmieszkania.android.R;

import static org.robolectric.Shadows.shadowOf;

/** The start: the project list comes up, sends a new user to the terms, and accepting leads back to it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** Robolectric binds services only to the binders it is given: hand it the real sync service's. */
    static void bindSyncService() {
        // The service is created but not started. Only its binder is handed to Robolectric, keyed
        // by the service's component name.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SyncService.class), service.onBind(new Intent()));
    }

    @Test
    public void termsFirstThenProjectList() {
        bindSyncService();
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // One second of looper time lets the work posted during setup run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent terms = shadowOf(list).getNextStartedActivity();
        assertNotNull(terms);
        assertEquals(EulaActivity.class.getName(), terms.getComponent().getClassName());
        // The list finishes rather than staying beneath the terms screen.
        assertTrue(list.isFinishing());

        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, terms).setup().get();
        assertTrue(((TextView) eula.findViewById(R.id.eula_message)).getText().length() > 0);
        eula.findViewById(R.id.eula_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(eula).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        // Accepting is recorded as a boolean under eulaAccepted in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(eula).getBoolean("eulaAccepted", false));

        // Built from the intent the terms screen started. With the flag set, nothing further is
        // launched.
        ListActivity again = Robolectric.buildActivity(ListActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
