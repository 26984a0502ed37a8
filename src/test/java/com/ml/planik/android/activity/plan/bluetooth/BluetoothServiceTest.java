/*
 * Drives the meter service through its binder and start commands, with Robolectric shadows
 * standing in for the Bluetooth stack and the simulated meter playing the device. An RFCOMM socket
 * or a GATT interceptor links the simulator to the shadowed device before the device is selected.
 * What the service reports comes back as local broadcasts: readings go to one list and connection
 * names to another, and the tests poll the main looper until these lists fill. The device and GATT
 * helpers are package-visible so other tests can reuse them. The tests also check the foreground
 * and reconnect notifications.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ml.planik.android.AppStatics;
import com.ml.planik.android.activity.plan.PlanMieszkaniaActivity;

import devicesim.SimulatedLaserMeter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The meter service end to end with the simulated meter: connect, readings, link loss, reconnect, disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothServiceTest.InsecureSocketShadow.class)
public class BluetoothServiceTest {
	/** Robolectric shadows only secure sockets; the insecure one BoschGlmSocketConnection opens is the same here. */
	@Implements(BluetoothDevice.class)
	public static class InsecureSocketShadow extends ShadowBluetoothDevice {
		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			// Hands back the secure RFCOMM socket, so the insecure path reaches the same shadowed
			// socket the test wires up.
			return createRfcommSocketToServiceRecord(uuid);
		}
	}

	/**
	 * Synchronized because readings are read on the test thread while the receiver adds them.
	 */
	private final List<Double> values = Collections.synchronizedList(new ArrayList<Double>());
	/**
	 * Filled only by the receiver on the main looper, so a plain list is used.
	 */
	private final List<String> connected = new ArrayList<String>();
	private Application context;
	private BluetoothService service;
	private BluetoothService.LocalBinder binder;

	@Before
	public void setUp() {
		AppStatics.reset();
		context = RuntimeEnvironment.getApplication();
		// Grants the Bluetooth connect and scan runtime permissions before the service is built.
		shadowOf(context).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Broadcasts with a "value" extra are readings; every other one counts as a
				// connect event, and its name (null if absent) is recorded.
				if (intent.hasExtra("value")) {
					values.add(intent.getDoubleExtra("value", -1));
				} else {
					connected.add(intent.getStringExtra("connected"));
				}
			}
		}, BluetoothService.broadcastFilter);
		service = Robolectric.buildService(BluetoothService.class).create().get();
		// Tests talk to the service through this binder, as a bound client would.
		binder = (BluetoothService.LocalBinder) service.onBind(new Intent());
	}

	static BluetoothDevice device(SimulatedLaserMeter meter, int type) {
		// The address ends in the model's ordinal, so different simulator models get different
		// device addresses.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + meter.getModel().ordinal());
		shadowOf(device).setName(meter.getName());
		shadowOf(device).setType(type);
		// Marked bonded, as a paired meter would be.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return device;
	}

	static List<DeviceType.ProtocolEntry> entries(String name) {
		List<DeviceType.ProtocolEntry> entries = new ArrayList<DeviceType.ProtocolEntry>();
		// Fills the list with the protocol entries DeviceType offers for this device name; the
		// null third argument is passed through as it stands.
		DeviceType.addEntries(entries, name, null);
		return entries;
	}

	/** The GATT link of device leads to meter. */
	static void gatt(final SimulatedLaserMeter meter, BluetoothDevice device) {
		// Like the interceptor in BluetoothProtocolsTest, but it keeps no GATT handle.
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			ShadowBluetoothGatt shadow = shadowOf(gatt);
			shadow.addDiscoverableService(meter.getService());
			for (BluetoothGattCharacteristic c : meter.getNotifyingCharacteristics()) {
				shadow.allowCharacteristicNotification(c);
			}
			shadow.setGattCallback(meter.attach(gatt, shadow.getGattCallback()));
		});
	}

	private void waitForValues(int count) throws InterruptedException {
		// At most 300 rounds of 10 ms; a timeout surfaces in the caller's next assert.
		for (int i = 0; i < 300 && values.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void socketMeterSendsReadingAndDisconnects() throws Exception {
		SimulatedLaserMeter meter = new SimulatedLaserMeter(SimulatedLaserMeter.Model.BOSCH_GLM);
		BluetoothDevice device = device(meter, BluetoothDevice.DEVICE_TYPE_CLASSIC);
		// The serial port profile UUID; the simulator is attached to this shadowed socket's
		// streams before the device is selected.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		meter.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		binder.onDeviceSelected(device, entries(meter.getName()));
		// The socket connection completes on its own, so the test sleeps and idles until the first
		// connect broadcast or about 3 s have passed.
		for (int i = 0; i < 300 && connected.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(binder.isConnected());
		assertEquals(Collections.singletonList(meter.getName()), connected);
		// the status notification names the meter
		Notification status = shadowOf(service).getLastForegroundNotification();
		assertEquals("Connected with", status.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(meter.getName(), status.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		meter.measure(2.345);
		waitForValues(1);
		// 2.345 m arrives as 234.5 cm.
		assertEquals(234.5, values.get(0), 0.01);

		binder.disconnect();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(binder.isConnected());
		// Disconnecting also ends the service's foreground state.
		assertTrue(shadowOf(service).isForegroundStopped());
		meter.detach();
	}

	@Test
	public void bleMeterMeasuresOnRequest() throws Exception {
		SimulatedLaserMeter meter = new SimulatedLaserMeter(SimulatedLaserMeter.Model.BOSCH_BLE);
		BluetoothDevice device = device(meter, BluetoothDevice.DEVICE_TYPE_LE);
		gatt(meter, device);
		binder.onDeviceSelected(device, entries(meter.getName()));
		// The GATT link comes up only when the simulator connects, after the service has started
		// opening it.
		meter.connect();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(binder.isConnected());
		meter.setDistance(1.234);
		assertTrue(binder.startMeasurement());
		waitForValues(1);
		// 1.234 m is requested and 123.4 cm is broadcast.
		assertEquals(123.4, values.get(0), 0.01);
	}

	@Test
	public void lostLinkOffersReconnect() throws Exception {
		SimulatedLaserMeter meter = new SimulatedLaserMeter(SimulatedLaserMeter.Model.BOSCH_BLE);
		BluetoothDevice device = device(meter, BluetoothDevice.DEVICE_TYPE_LE);
		gatt(meter, device);
		// started by the editor of plan 7
		service.onStartCommand(new Intent(context, BluetoothService.class).putExtra("projectId", 7L), 0, 1);
		binder.onDeviceSelected(device, entries(meter.getName()));
		meter.connect();
		shadowOf(Looper.getMainLooper()).idle();
		// The meter drops the link without the app asking, which is the lost-link case.
		meter.disconnect();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(binder.isConnected());

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		// The lost link leaves exactly one notification, and its content intent must lead back to
		// the editor of plan 7.
		assertEquals(1, notifications.size());
		Intent reconnect = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(PlanMieszkaniaActivity.class.getName(), reconnect.getComponent().getClassName());
		assertEquals(DeviceType.BOSCH_BLE.name(), reconnect.getStringExtra("protocol"));
		assertEquals(device, reconnect.getParcelableExtra("device"));
		assertEquals(7L, reconnect.getLongExtra("projectId", -1));

		// the editor hands the notification's extras to the service
		SimulatedLaserMeter again = new SimulatedLaserMeter(SimulatedLaserMeter.Model.BOSCH_BLE);
		gatt(again, device);
		// The notification intent's extras (protocol, device, projectId) are copied into a new
		// start command, with startId 2.
		service.onStartCommand(new Intent(context, BluetoothService.class).putExtras(reconnect), 0, 2);
		again.connect();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(binder.isConnected());
		again.setDistance(0.5);
		assertTrue(binder.startMeasurement());
		waitForValues(1);
		// 0.5 m arrives as 50 cm over the restored link.
		assertEquals(50, values.get(0), 0.01);
	}

	@Test
	public void pairedMeterConnectsOnStartOnceUsed() throws Exception {
		SimulatedLaserMeter meter = new SimulatedLaserMeter(SimulatedLaserMeter.Model.BOSCH_BLE);
		BluetoothDevice device = device(meter, BluetoothDevice.DEVICE_TYPE_LE);
		gatt(meter, device);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// An enabled adapter whose bonded set is just this meter.
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));

		// no meter used yet: nothing is tried
		service.onStartCommand(new Intent(context, BluetoothService.class), 0, 1);
		// No GATT handle on the device proves the start command opened no connection.
		assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());

		// Once a meter counts as used, the next start command may connect on its own.
		BluetoothPermissions.markConnected(context);
		service.onStartCommand(new Intent(context, BluetoothService.class), 0, 2);
		meter.connect();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(binder.isConnected());
		// Exactly one connect broadcast, which names the bonded meter.
		assertEquals(Collections.singletonList(meter.getName()), connected);
	}
}
