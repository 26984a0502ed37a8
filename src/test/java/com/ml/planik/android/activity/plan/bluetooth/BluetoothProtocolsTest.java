/*
 * Connects the app to each simulated GATT meter model in turn through its own connection class and
 * checks that one reading arrives in centimetres. It then feeds in one frame that the parser must
 * reject and checks that it adds no reading. A later button reading must still get through. The
 * shadowed GATT callback runs on Robolectric's main looper, so the test idles that looper while it
 * waits. Every reading lands in one shared list that each check clears first.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.pm.PackageManager;
import android.os.Looper;

import devicesim.SimulatedLaserMeter;
import devicesim.SimulatedLaserMeter.Model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Each GATT meter's reading parsed into centimetres, and a frame its parser must refuse (garbled, of another
 * kind or on another characteristic) dropped without breaking the link.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothProtocolsTest {
	/**
	 * Synchronized because the test thread reads this list while listener callbacks add to it,
	 * whichever thread delivers them.
	 */
	private final List<Double> values = Collections.synchronizedList(new ArrayList<Double>());
	private BluetoothGatt gatt;

	/**
	 * Only readings are recorded, so a failed or broken link shows up only as a missing value in
	 * the asserts.
	 */
	private final ConnectionBase.ConnectionListener listener = new ConnectionBase.ConnectionListener() {
		@Override
		public void onConnected(ConnectionBase connection, String deviceName, boolean reconnect) {
		}

		@Override
		public void onFailure(ConnectionBase connection, int iconResource, int titleResource, int textResource,
							  BluetoothDevice device) {
		}

		@Override
		public void onError(ConnectionBase connection, int messageResource) {
		}

		@Override
		public void onClosed(ConnectionBase connection) {
		}

		@Override
		public void onDisconnected(ConnectionBase connection) {
		}

		@Override
		public void onMeasurement(double distance) {
			values.add(distance);
		}
	};

	@Test
	public void readingsParsedAndBadFramesRefused() throws Exception {
		// Declares the BLE system feature on the shadow package manager before any GATT connection
		// is opened.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// MT frame (mode 0xC0, EDC command 0x55) whose last byte is no checksum of it
		byte[] badMt = {(byte) 0xC0, 0x55, 2, 1, 0, 0};
		// Each call pairs a simulator model with the app's device type; ask is true where the app
		// itself triggers the measurement.
		check(Model.BOSCH_BLE, DeviceType.BOSCH_BLE, true, 1.234, 0, badMt);
		check(Model.BOSCH_BLE_LEGACY, DeviceType.BOSCH_BLE_LEGACY, false, 0.777, 0, badMt);
		check(Model.MILESEEY, DeviceType.MILESEEY, true, 2.505, 0, "Er 204\r\n".getBytes(StandardCharsets.US_ASCII));
		check(Model.UNIT_LM40B, DeviceType.UNITLM40B, false, 0.9925, 0, new byte[]{'A', 'T', 'E', 0, 0, 0x30, 0x39});
		check(Model.NOYAFA, DeviceType.NOYAFA, false, 3.21, 0, new byte[]{(byte) 0xcc, 0x33, (byte) 0x83, 0, 'N', 0, 0, 4, (byte) 0xd2});
		// point-to-point data of the Yeti is no distance
		check(Model.LEICA_YETI, DeviceType.LEICA_LE_YETI, true, 4.565, 1, new byte[]{0, 0, (byte) 0x80, 0x3f});
	}

	/**
	 * Connects model as kind; asks for a reading when ask (else the meter's button sends it), then hands the
	 * app bad on the characteristic numbered badOn, then presses the button once more.
	 */
	private void check(Model model, DeviceType kind, boolean ask, double metres, int badOn, byte[] bad) throws Exception {
		// The same list serves all six checks, so it must be emptied before each model.
		values.clear();
		final SimulatedLaserMeter meter = new SimulatedLaserMeter(model);
		BluetoothDevice device = BluetoothServiceTest.device(meter, BluetoothDevice.DEVICE_TYPE_LE);
		// Runs when the app opens GATT: it publishes the meter's service, allows notifications on
		// each notifying characteristic and routes the app's callback through the simulator. It
		// keeps the handle so a frame can be injected later.
		shadowOf(device).setGattConnectionInterceptor(g -> {
			ShadowBluetoothGatt shadow = shadowOf(g);
			shadow.addDiscoverableService(meter.getService());
			for (BluetoothGattCharacteristic c : meter.getNotifyingCharacteristics()) {
				shadow.allowCharacteristicNotification(c);
			}
			shadow.setGattCallback(meter.attach(g, shadow.getGattCallback()));
			gatt = g;
		});
		ConnectionBase connection = kind.connect(device, meter.getName(), RuntimeEnvironment.getApplication(), listener, true);
		meter.connect();
		// Runs the queued connect and discovery callbacks so the link is ready before a reading is
		// asked for.
		shadowOf(Looper.getMainLooper()).idle();
		if (ask) {
			meter.setDistance(metres);
			assertTrue(model.name(), connection.startMeasurement());
		} else {
			meter.measure(metres);
		}
		waitFor(1);
		// Exactly one value, in centimetres: 1.234 m gives 123.4.
		assertEquals(model.name(), round(Collections.singletonList(metres * 100)), round(values));

		BluetoothGattCharacteristic c = meter.getNotifyingCharacteristics().get(badOn);
		c.setValue(bad);
		// The bad frame goes straight to the app's callback and bypasses the simulator, so only
		// the app's parser decides what to do with it.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		meter.measure(metres * 2);
		waitFor(2);
		// Exactly two values means the bad frame added nothing and the link still carried the next
		// reading.
		assertEquals(model.name(), round(Arrays.asList(metres * 100, metres * 200)), round(values));
		connection.disconnect();
	}

	private static List<Double> round(List<Double> values) {
		List<Double> rounded = new ArrayList<Double>();
		for (double v : values) {
			// Cuts the float noise of the metre-to-centimetre product, e.g. 1.234 * 100 =
			// 123.39999999999999 becomes 123400 / 1000 = 123.4.
			rounded.add(Math.round(v * 1000) / 1000d);
		}
		return rounded;
	}

	private void waitFor(int count) throws InterruptedException {
		// Up to 300 rounds of 10 ms (about 3 s). This never fails by itself; a timeout shows up in
		// the assertEquals that follows.
		for (int i = 0; i < 300 && values.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle so work already posted to the main looper runs even when the count was
		// reached at once.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
