package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

/**
 * GATT connection to a meter that takes a command on a write characteristic and answers on whichever
 * characteristic of its service indicates (usesIndication) or notifies. The GATT steps are BleConnection's;
 * subclasses name the service, the write characteristic and the client configuration descriptor, prepare
 * the command (prepareWrite) and read the answer (parseData).
 */
public abstract class BluetoothConnection extends BleConnection {

	BluetoothConnection(BluetoothDevice device, String name, Context context, ConnectionListener listener, boolean indication) {
		super(device, name, context, listener, indication);
	}

	protected abstract UUID getWriteCharacteristicUuid();

	protected abstract UUID getClientConfigUuid();

	protected abstract UUID getServiceUuid();

	protected abstract boolean usesIndication();

	protected abstract void parseData(byte[] data);

	/** Sets the command on c; false when the meter takes no command (it measures on its own button). */
	protected abstract boolean prepareWrite(BluetoothGattCharacteristic c);

	@Override
	protected UUID serviceUuid() {
		return getServiceUuid();
	}

	@Override
	protected UUID descriptorUuid() {
		return getClientConfigUuid();
	}

	/** The answering characteristic is found by its property instead (matchesCharacteristic). */
	@Override
	protected UUID notifyUuid() {
		return null;
	}

	@Override
	protected boolean usesNotifications() {
		return !usesIndication();
	}

	@Override
	protected boolean matchesCharacteristic(BluetoothGattCharacteristic characteristic) {
		final int property = usesIndication() ? BluetoothGattCharacteristic.PROPERTY_INDICATE
				: BluetoothGattCharacteristic.PROPERTY_NOTIFY;
		return (characteristic.getProperties() & property) != 0;
	}

	@Override
	protected void parseValue(byte[] value) {
		parseData(value);
	}

	/** Writes the command; true when it went out, the reading follows as an indication. */
	@Override
	boolean startMeasurement() {
		if (gatt == null) {
			return false;
		}
		final BluetoothGattService service = gatt.getService(getServiceUuid());
		final BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(getWriteCharacteristicUuid());
		return c != null && prepareWrite(c) && gatt.writeCharacteristic(c);
	}
}
