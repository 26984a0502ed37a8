/*
 * Connects to a laser meter over Bluetooth LE that pushes fixed binary frames, and reports each
 * valid frame's value to the listener. The constructor opens the GATT connection and the callback
 * discovers services. In the service matching serviceUuid, it turns on local delivery for the
 * characteristic whose UUID starts with 0000fff7 and reports the device connected when that
 * succeeds. The 0000fff6 characteristic is kept as commandCharacteristic, while startMeasurement
 * returns false.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.Locale;
import java.util.UUID;

public class NoyafaDevice extends ConnectionBase {
	/**
	 * Set during service discovery to the characteristic whose UUID starts with 0000fff6.
	 */
	private BluetoothGattCharacteristic commandCharacteristic;
	
	private static final UUID serviceUuid = UUID.fromString( "0000fff0-0000-1000-8000-00805f9b34fb");

	private BluetoothGatt gatt;
	/**
	 * Becomes true after the first successful connect, so a later disconnect is reported as a
	 * failure rather than just closed.
	 */
	private boolean connected = false;
	
	private final Context context;
	private final BluetoothDevice device;
	private final ConnectionListener listener;
	private final boolean indication;
	
	NoyafaDevice( BluetoothDevice device, String name, Context context, ConnectionListener listener, boolean indication) {
		super( name);
		this.device = device;
		this.context = context;
		this.indication = indication;
		this.listener = listener;
		connect();
	}

	private void connect() {
		synchronized (this) {
			gatt = device.connectGatt(context, false, gattCallback);
		}
	}

	private void closeGatt() {
		if ( gatt != null) {
			gatt.close();
		}
	}

	@Override
	public void disconnect() {
		listener.onClosed(this);
		closeGatt();
	}

	@Override
	public boolean startMeasurement() { return false;	}
	
	@Override
	DeviceType deviceType() {
		return DeviceType.NOYAFA;
	}
	
	/**
	 * Accepts only names whose lower-cased form starts with nf27-, returning the name untrimmed;
	 * null gives null.
	 */
	static String filterDeviceName(String recordName) {
		if ( recordName == null ){
			return null;
		}
		final String ln = recordName.toLowerCase(Locale.getDefault());
		return ln.startsWith("nf27-") ? recordName : null;
	}			
	
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		// A frame counts only if it has at least nine bytes and starts with CC 33 83 00 'Y';
		// shorter or other frames are ignored. Bytes 5 to 8 form a big-endian 32-bit value scaled
		// by 0.001, so 00 00 30 39 (12345) reports 12.345.
		private void parseFrame(BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();
			if ( data != null && data.length >= 9 && (data[0] & 0xff) == 0xcc && (data[1] & 0xff) == 0x33
					&& (data[2] & 0xff) == 0x83 && (data[3] & 0xff) == 0 && (data[4] & 0xff) == 'Y') {
				int val = (data[5] & 0xff) << 24 | (data[6] & 0xff) << 16 | (data[7] & 0xff) << 8 | (data[8] & 0xff);
				listener.onMeasurement( val * 0.001);
			}
		}

		// Only turns on local delivery of changes; no descriptor is written here.
		private boolean enableNotify( BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			if ( c == null) {
				return false;
			}
			if ( !gatt.setCharacteristicNotification(c, true)) {
				return false;
			}
			return true;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			// Pushed values go through the same path as a successful read.
			onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			if (status == BluetoothGatt.GATT_SUCCESS && characteristic != null) {
				parseFrame(characteristic);
			}
		}
		
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					connected = true;
					// If discovery cannot be started, waits 300 ms on the callback thread and
					// tries once more.
					if ( !gatt.discoverServices()) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							// ignore
						}
						gatt.discoverServices();
					}
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					if (connected) {
						listener.onFailure(NoyafaDevice.this, 2131230961, 2131886136, 2131886136,
								gatt.getDevice());
					}
					closeGatt();
				}
			} else {
				if (connected) {
					if (newState == BluetoothGatt.STATE_DISCONNECTED) {
						listener.onFailure(NoyafaDevice.this, 2131230961, 2131886136, 2131886136,
								gatt.getDevice());
					}
				}
				closeGatt();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if ( status == BluetoothGatt.GATT_SUCCESS) {
				// Reports connected on a successful descriptor write; a failed one closes the
				// client without telling the listener.
				listener.onConnected(NoyafaDevice.this, device.getName(), indication);
			} else {
				closeGatt();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Characteristics of the matching service are picked by UUID prefix, and
				// onConnected is sent as soon as local delivery is switched on, without waiting
				// for any reply from the device.
				for (BluetoothGattService s : gatt.getServices()) {
					if (s.getUuid().equals(serviceUuid)) {
						for ( BluetoothGattCharacteristic c : s.getCharacteristics()) {
							if ( c.getUuid().toString().startsWith("0000fff7")) {
								if ( (c.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
									if ( enableNotify(gatt, c)) {
										listener.onConnected(NoyafaDevice.this, device.getName(), indication);
									}
								}
							}
							if ( c.getUuid().toString().startsWith("0000fff6")) {
								commandCharacteristic = c;
							}
						}
					}
				}
			} else {
				listener.onFailure(NoyafaDevice.this, 2131230960, 2131886131, 2131886130,
						gatt.getDevice());
				closeGatt();
			}
		}
	};
}
