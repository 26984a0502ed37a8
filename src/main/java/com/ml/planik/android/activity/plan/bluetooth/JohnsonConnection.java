/*
 * Talks to a BLE meter, on top of BleConnection, and accepts only one exact advertised name. After
 * service discovery it keeps the write characteristic and writes to it. onNotificationEnabled then
 * stores the characteristic it is given and reads it. Replies are decoded as UTF-8 text in
 * onCharacteristicRead: some replies stage a new value on the write characteristic, replies
 * containing "error" are ignored, and others are parsed from a fixed slice and forwarded as
 * measurements.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import app.helpers.DebugLog;
import app.math.PurchaseManager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JohnsonConnection extends BleConnection {

	private static final UUID serviceUuid = UUID.fromString("");
	private static final UUID descriptorUuid = UUID.fromString("");

	public static final UUID writeUuid = UUID.fromString("");
	public static final UUID notifyUuid = UUID.fromString("");

	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattCharacteristic readCharacteristic;

	private final DebugLog log;

	/**
	 * The name is trimmed and then compared case-insensitively. A match returns the trimmed name,
	 * and null or any other name returns null. For example, " laser distance meter " yields "laser
	 * distance meter".
	 */
	static String parseDeviceName(final String name) {
		if (name == null) {
			return null;
		}
		final String text = name.trim();
		return text.equalsIgnoreCase("Laser Distance Meter") ? text : null;
	}

	JohnsonConnection(BluetoothDevice device, String address, Context context,
					  ConnectionBase.ConnectionListener listener, boolean reconnect) {
		super(device, address, context, listener, reconnect);
		log = new DebugLog(context, PurchaseManager.Product.BLUETOOTH_DEBUG, "Johnson: ");
	}

	@Override
	DeviceType deviceType() {
		return DeviceType.JOHNSON;
	}

	@Override
	protected UUID notifyUuid() {
		return notifyUuid;
	}

	@Override
	protected UUID descriptorUuid() {
		return descriptorUuid;
	}

	@Override
	protected UUID serviceUuid() {
		return serviceUuid;
	}

	@Override
	protected boolean usesNotifications() {
		return true;
	}

	@Override
	protected boolean matchesCharacteristic(BluetoothGattCharacteristic characteristic) {
		return false;
	}

	@Override
	protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status,
										boolean hasError) {

		// Reads are ignored when the base reports an error, when the status is not success, or
		// when the characteristic is missing.
		if (!hasError && status == BluetoothGatt.GATT_SUCCESS && characteristic != null) {
			byte[] valueBytes = characteristic.getValue();

			if (valueBytes == null) {
				return;
			}
			String value = new String(valueBytes, StandardCharsets.UTF_8);

			log.append("Received: ", value);
			log.flush();

			if (value.equalsIgnoreCase("")) {
				// The value is only staged on the characteristic here; this method issues no
				// write.
				writeCharacteristic.setValue(new byte[]{});

			} else if (value.equalsIgnoreCase("")) {
				writeCharacteristic.setValue(new byte[]{});

			} else if (value.equals("") || value.contains("error")) {
				// nothing to report

			} else {
				try {
					// Characters at indexes 1 to 6 are parsed and multiplied by 100. For example,
					// the reply "D1.2345m" gives "1.2345", and 1.2345 × 100 = 123.45. Replies that
					// are too short or not numeric throw and are dropped by the empty catch.
					double distance = Double.parseDouble(value.substring(1, 7)) * 100.0;

					listener.onMeasurement(distance);
				} catch (Exception ignore) {
				}
			}
		}
	}

	@Override
	protected void onNotificationEnabled(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
		// The characteristic is kept so that enableNotifications can reach its descriptor later.
		readCharacteristic = characteristic;
		gatt.readCharacteristic(readCharacteristic);

		log.append("onEnableNotification: ", readCharacteristic.toString());
		log.flush();
	}

	@Override
	protected void enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic ignored1, int ignored2) {
		BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(descriptorUuid);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);

		log.append("onWrite");
		log.flush();
	}

	@Override
	protected void parseValue(byte[] value) {
		throw new IllegalStateException();
	}

	@Override
	protected void onServicesDiscovered(BluetoothGattService service, BluetoothGatt gatt) {
		// The write characteristic is looked up in the discovered service and kept, because
		// onCharacteristicRead stages replies on it later.
		writeCharacteristic = service.getCharacteristic(writeUuid);
		writeCharacteristic.setValue(new byte[] {});
		gatt.writeCharacteristic(writeCharacteristic);

		log.append("onService called: ", writeCharacteristic.toString());
		log.flush();
	}
}
