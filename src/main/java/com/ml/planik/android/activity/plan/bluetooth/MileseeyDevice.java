/*
 * Adapts the shared BluetoothConnection flow to a laser meter that sends measurements as text. It
 * supplies the service, write-characteristic and configuration-descriptor UUIDs and subscribes
 * with indications. It writes "dt" to request a reading and parses each received text with the G
 * unit setting, while filterDeviceName accepts scanned names by prefix.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.text.ParseException;
import java.util.Locale;
import java.util.UUID;

import app.math.MeasurementParser;
import units.UnitSettings;

/**
 * Bluetooth mileseey measurement.
 */
public class MileseeyDevice extends BluetoothConnection {
	private static final UUID serviceUuid = UUID.fromString( "0000FFB0-0000-1000-8000-00805f9b34fb");
	private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID writeCharacteristicUuid = UUID.fromString( "0000FFB2-0000-1000-8000-00805f9b34fb");
	
	MileseeyDevice( BluetoothDevice device, String name, Context context, ConnectionListener listener, boolean indication) {
		super( device, name, context, listener, indication);
	}

	@Override
	DeviceType deviceType() {
		return DeviceType.MILESEEY;
	}

	@Override
	protected UUID getWriteCharacteristicUuid() {
		return writeCharacteristicUuid;
	}
	
	@Override
	protected UUID getClientConfigUuid() {
		return clientConfigUuid;
	}
	
	@Override
	protected UUID getServiceUuid() {
		return serviceUuid;
	}
	
	@Override
	protected boolean usesIndication() {
		return true;
	}
	
	@Override
	protected void parseData(byte[] data) {
		// Text that does not parse as a measurement is dropped, so nothing but measurements
		// reaches the listener.
		String msg = new String(data).trim();
		try {
			listener.onMeasurement(MeasurementParser.parse(msg, UnitSettings.Unit.G));
		} catch (ParseException e) {
			// not a measurement, ignored
		}
	}
	
	@Override
	protected boolean prepareWrite( BluetoothGattCharacteristic c) {
		// Sent as a write without response; returning true signals that a command value has been
		// prepared.
		c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		c.setValue("dt\r\n");
		return true;
	}
	
	/**
	 * Returns the trimmed name if its lower-cased form starts with one of the listed prefixes,
	 * otherwise null; null input gives null.
	 */
	static String filterDeviceName(String recordName) {
		if ( recordName == null) {
			return null;
		}
		String name = recordName.trim();
		final String ln = name.toLowerCase(Locale.getDefault());
		return ln.startsWith("mileseey") || ln.startsWith("m120") || ln.startsWith("m130")
				|| ln.startsWith("suaoki") || ln.startsWith("laser") || ln.startsWith("ut ldm") ? name : null;
	}
}
