/*
 * Drives the plan editor and the settings screen under Robolectric against a simulated BLE laser
 * meter served by one BluetoothService built in setUp. setUp registers that service's LocalBinder
 * for bindService, and connectedMeter picks and connects a simulated meter through the same
 * binder, so every screen the tests open works with that one service. Each test first brings up a
 * keypad (a wall's length in the editor, or a setting's value) and then presses its Bluetooth
 * button. The result depends on state: with a connected meter the reading lands in the keypad,
 * while with none the tests see a permission request or a dialog of meters to choose from.
 * Readings arrive asynchronously, so the tests poll with short sleeps and looper idles until the
 * value appears.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.action.Action;
import app.collision.Point;
import app.collision.Wall2;
import app.tools.PlanController;

import com.ml.planik.android.R;
import com.ml.planik.android.SettingsActivity;
import com.ml.planik.android.activity.plan.DrawView;
import com.ml.planik.android.activity.plan.PlanEditorOpener;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import devicesim.SimulatedLaserMeter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/**
 * A wall's length measured with the meter from the editor's keypad; the meter picked there. A
 * setting's keypad measures the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothEditorTest {

	private Application app;
	/**
	 * The service's binder, handed to every bindService for BluetoothService; tests pick the meter
	 * and check the connection through it.
	 */
	private BluetoothService.LocalBinder binder;
	private PlanMieszkaniaActivity editor;
	/**
	 * The first edge of the first room on the current level, whose length the meter reading must
	 * change.
	 */
	private Wall2 wall;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Declares BLE support on the shadow package manager before the service is created.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
		// onBind with an empty Intent yields the LocalBinder; registering it for the component
		// means the editor and settings bind to this same service instance.
		binder = (BluetoothService.LocalBinder) service.onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), binder);
	}

	/** A simulated BLE meter, picked and connected, with the Bluetooth permissions granted. */
	private SimulatedLaserMeter connectedMeter() {
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
		SimulatedLaserMeter meter = new SimulatedLaserMeter(SimulatedLaserMeter.Model.BOSCH_BLE);
		BluetoothDevice device = BluetoothServiceTest.device(meter, BluetoothDevice.DEVICE_TYPE_LE);
		BluetoothServiceTest.gatt(meter, device);
		// Picks the meter through the binder directly, without the devices dialog; meter.connect
		// then completes the simulated link, and idle runs the resulting main-looper callbacks.
		binder.onDeviceSelected(device, BluetoothServiceTest.entries(meter.getName()));
		meter.connect();
		idle();
		return meter;
	}

	private void openWallKeypad() throws Exception {
		// the editor on a plan with one room (its room tool draws one on an empty level), a wall selected
		editor = PlanEditorOpener.open();
		DrawView view = PlanEditorOpener.view(editor);
		PlanController controller = view.getCanvas().host;
		// Clears the current action before selecting the wall as an edge action anchored at its
		// start joint.
		controller.selectAction(null, false);
		wall = view.getCanvas().model.getCurrentLevel().rooms.get(0).edges.get(0);
		controller.selectAction(Action.ofEdge(wall, new Point(wall.start.posX, wall.start.posY)), false);
		idle();
		// the wall's length on the keypad
		editor.findViewById(R.id.first_button).performClick();
	}

	@Test
	public void readingReachesKeypadAndWall() throws Exception {
		openWallKeypad();
		SimulatedLaserMeter meter = connectedMeter();

		meter.setDistance(3.456);
		editor.findViewById(R.id.buttonBluetooth).performClick();
		// A reading of 3.456 m should give a wall of 345.6 cm. The loop polls at most 100 times,
		// each with a 10 ms real sleep and 100 ms of looper time, so it gives up after about 1 s
		// of real time.
		for (int i = 0; i < 100 && Math.abs(wall.getLength() - 345.6) > 0.01; i++) {
			Thread.sleep(10);
			idle();
		}
		// startsWith, since the keypad text may carry a unit after the number, as in "125 cm"
		// below.
		assertTrue(((EditText) editor.findViewById(R.id.editText)).getText().toString().startsWith("345.6"));
		assertEquals(345.6, wall.getLength(), 0.01);
	}

	@Test
	public void keypadAsksPermissionAndListsMeters() throws Exception {
		openWallKeypad();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		editor.findViewById(R.id.buttonBluetooth).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
		// With the adapter on but nothing granted, the button requests scan, connect and
		// notification permissions, in that order, under BluetoothPermissions.REQUEST_CODE.
		assertEquals(BluetoothPermissions.REQUEST_CODE, request.requestCode);
		assertEquals(Arrays.asList("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
				"android.permission.POST_NOTIFICATIONS"), Arrays.asList(request.requestedPermissions));
		shadowOf(app).grantPermissions(request.requestedPermissions);

		// the devices dialog lists the meters the scan finds, and connects the one picked
		SimulatedLaserMeter meter = new SimulatedLaserMeter(SimulatedLaserMeter.Model.BOSCH_BLE);
		BluetoothDevice device = BluetoothServiceTest.device(meter, BluetoothDevice.DEVICE_TYPE_LE);
		BluetoothServiceTest.gatt(meter, device);
		BluetoothDevice headphones = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
		shadowOf(headphones).setName("Headphones");
		// Every registered LE scan callback is fed both a device named Headphones and the meter;
		// only the meter reaches the list checked below.
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(headphones, null, -50, 0));
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
		}
		// after the LE scan, classic discovery finds a socket meter
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(adapter.isDiscovering());
		BluetoothDevice socketMeter = ShadowBluetoothDevice.newInstance("00:11:22:33:44:98");
		shadowOf(socketMeter).setName("GLM 100 C");
		editor.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, socketMeter));
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.list);
		// Two rows: the LE meter first, then the classic meter found by discovery; the headphones
		// are left out.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(meter.getName(), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("GLM 100 C", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Picking row 0 selects the LE meter; once meter.connect completes, the dialog closes and
		// the binder reports a connection.
		shadowOf(list).performItemClick(0);
		meter.connect();
		idle();
		assertFalse(dialog.isShowing());
		assertTrue(binder.isConnected());
	}

	@Test
	public void settingsKeypadMeasures() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// Finds the snapSpacing row in the root adapter and clicks it as a user would, which opens
		// its keypad dialog.
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == settings.findPreference("snapSpacing")) {
				screen.onItemClick(settings.getListView(), null, i, 0);
			}
		}
		AlertDialog keypad = (AlertDialog) ShadowDialog.getLatestDialog();
		// no meter yet: the meters to choose from
		keypad.findViewById(R.id.buttonBluetooth).performClick();
		idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.list));

		// a meter connected: it measures
		SimulatedLaserMeter meter = connectedMeter();
		meter.setDistance(1.25);
		keypad.findViewById(R.id.buttonBluetooth).performClick();
		EditText text = keypad.findViewById(R.id.editText);
		// 1.25 m shows as "125 cm"; the polling bound is the same as in
		// readingReachesKeypadAndWall.
		for (int i = 0; i < 100 && !text.getText().toString().startsWith("125"); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals("125 cm", text.getText().toString());
	}

	/**
	 * Runs the main-looper tasks due within the next 100 ms of simulated time.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

}
