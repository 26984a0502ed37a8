/*
 * Reuses the connection setup of MileseeyDevice for a device that sends binary frames instead of
 * text. parseData accepts frames starting with ATD and reads a measurement from the next four
 * bytes. No command is written to request a reading, and filterDeviceName accepts names containing
 * ldmstudio.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Locale;

public class UnitLm40bDevice extends MileseeyDevice {
	UnitLm40bDevice(BluetoothDevice device, String name, Context context, ConnectionListener listener, boolean indication) {
		super( device, name, context, listener, indication);
	}
	
	@Override
	DeviceType deviceType() {
		return DeviceType.UNITLM40B;
	}

	@Override
	protected void parseData(byte[] data) {
		// Seven bytes are needed: three header bytes plus four value bytes.
		if ( data == null || data.length < 7) {
			return;
		}
		if (data[0] != 'A' || data[1] != 'T' || data[2] != 'D') {
			// frame must start with "ATD"
			return;
		}
		// get measurement
		int val = (data[3] & 0xff) << 24 | (data[4] & 0xff) << 16 | (data[5] & 0xff) << 8 | (data[6] & 0xff);
		// Bytes 3 to 6 form a big-endian 32-bit value divided by 100, so 00 00 04 D2 (1234)
		// reports 12.34.
		listener.onMeasurement( val / 100d);
	}
	
	@Override
	protected boolean prepareWrite( BluetoothGattCharacteristic c) {
		// no command is written to this device
		return false;
	}
	
	static String filterDeviceName(String recordName) {
		if (recordName == null) {
			return null;
		}
		String name = recordName.trim();
		final String ln = name.toLowerCase(Locale.getDefault());
		// Matches the marker anywhere in the lower-cased name, not only as a prefix, and returns
		// the trimmed name.
		return ln.contains("ldmstudio") ? name : null;
	}

}
