/*
 * BLE connection to meters whose names match a list of brand keywords. The constructor calls
 * connectGatt at once. The callback discovers services on connect and enables indications on the
 * measurement characteristic by writing its client configuration descriptor. It reports
 * onConnected only when that write succeeds. Incoming values are decoded as little-endian floats
 * and reported times 100, and startMeasurement writes a one-byte command to trigger a reading.
 * Each failure path reports onFailure with an icon and texts, then closes the GATT client.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.ml.planik.android.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class LeicaLeConnection extends ConnectionBase {
	public static final UUID clientConfigUuid = UUID.fromString("");
	public static final UUID serviceUuid = UUID.fromString("");
	public static final UUID characteristicUuid = UUID.fromString("");

	private static final UUID commandUuid = UUID.fromString("");

	/**
	 * Two stages: first the advertised name is checked for keywords and returned lowercased on a
	 * match. Otherwise the raw scan record, decoded with the platform charset, must pass a keyword
	 * check of its own before a name is cut out of it.
	 */
	static String extractDeviceName(String name, byte[] scanRecord) {
		if (name != null) {
			String low = name.toLowerCase(Locale.getDefault());
			if (low.contains("disto") || low.contains("stabila") || low.contains("") || low.contains("dewalt")
					|| low.contains("stanley") || low.contains("hilti") || low.contains("") || low.contains("")) {
				// The lowercased form is returned, so "DISTO D2" gives "disto d2".
				return low;
			}
		} else {
			Log.e("Plan", "LeicaLe: null name");
		}
		if (scanRecord == null) {
			return null;
		}
		final String content = new String(scanRecord).toLowerCase(Locale.ENGLISH);
		if (!content.contains("disto") && !content.contains("stabila") && !content.contains("")
				&& !content.contains("dewalt") && !content.contains("stanley") && !content.contains("hilti") &&
				!content.contains("")) {
			return null;
		}
		if (content.contains("")) {
			// scan device name
			byte scanMarker = 0x11;
			byte nameMarker = 0x18;
			// Each index ends at the position of the first byte equal to its marker, or at the
			// record length if that marker is absent.
			int scanIndex = 0;
			int nameIndex = 0;
			for (byte b : scanRecord) {
				if (b == scanMarker) {
					break;
				}
				scanIndex++;
			}
			for (byte b : scanRecord) {
				if (b == nameMarker) {
					break;
				}
				nameIndex++;
			}
			final String deviceName;
			// The bytes from the name marker up to, but not including, the scan marker form the
			// name; for example, markers at 5 and 12 give bytes 5 to 11. If the markers are
			// missing or in the other order, the whole lowercased record is used instead.
			if (nameIndex < scanIndex) {
				deviceName = new String(Arrays.copyOfRange(scanRecord, nameIndex, scanIndex));
			} else {
				deviceName = content;
			}
			final StringBuilder builder = new StringBuilder(deviceName);
			// The loop walks backwards so that each deletion leaves the earlier indexes valid. It
			// keeps spaces and characters from '0' through 'z', which drops control bytes,
			// including the name marker byte itself, and most punctuation.
			for (int i = deviceName.length() - 1; i >= 0; i--) {
				if (deviceName.charAt(i) != ' ' && (deviceName.charAt(i) < '0' || deviceName.charAt(i) > 'z')) {
					builder.deleteCharAt(i);
				}
			}
			return builder.toString().trim();
		}
		return null;
	}


	private BluetoothGatt gatt;
	private final BluetoothDevice device;
	private final ConnectionListener listener;
	private final boolean reconnect;
	private final Context context;
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		// First turns on local delivery of the characteristic's updates, then writes the
		// indication value to its client configuration descriptor. Returns false if the
		// characteristic or descriptor is missing or either step is refused. The result of the
		// write arrives later in onDescriptorWrite.
		private boolean enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			if (c == null) {
				return false;
			}
			if (!gatt.setCharacteristicNotification(c, true)) {
				return false;
			}
			final BluetoothGattDescriptor d = c.getDescriptor(clientConfigUuid);
			if (d == null) {
				return false;
			}
			d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			return gatt.writeDescriptor(d);
		}


		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Pushed values go through the same decoding as reads, with a success status.
			onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && characteristic != null) {
				UUID uuid = characteristic.getUuid();
				byte[] bytes = characteristic.getValue();
				if (bytes != null) {
					// The first four bytes are read as a little-endian float; for example, 1.25f
					// is reported as 125.
					final float distance = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
					listener.onMeasurement(distance * 100f);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The connected flag tells a dropped link from one that never came up. A disconnect
			// failure is reported only after an earlier successful connect. Any disconnected
			// state, and any non-success status, closes the client.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					connected = true;
					gatt.discoverServices();
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					if (connected) {
						// Treat as disconnect
						listener.onFailure(LeicaLeConnection.this, R.drawable.ic_error_yellow,
								R.string.bluetooth_err_disconnect, R.string.bluetooth_err_disconnect,
								gatt.getDevice());
					}
					closeGatt();
				}
			} else {
				if (connected) {
					// Treat as disconnect
					if (newState == BluetoothGatt.STATE_DISCONNECTED) {
						listener.onFailure(LeicaLeConnection.this, R.drawable.ic_error_yellow,
								R.string.bluetooth_err_disconnect, R.string.bluetooth_err_disconnect,
								gatt.getDevice());
					}
				}
				closeGatt();
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// This descriptor write is the last setup step, so onConnected waits for it rather
			// than for the link itself. Insufficient authentication maps to a pairing hint,
			// insufficient encryption to an access-lost message, and anything else to a generic
			// connect error. Each failure closes the client.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				listener.onConnected(LeicaLeConnection.this, device.getName(), reconnect);
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
				listener.onFailure(LeicaLeConnection.this, R.drawable.ic_error, R.string.bluetooth_err_connect,
						R.string.bluetooth_err_connect_pair, gatt.getDevice());
				closeGatt();
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
				listener.onFailure(LeicaLeConnection.this, R.drawable.ic_error_yellow,
						R.string.bluetooth_err_access, R.string.bluetooth_err_access_lost,
						gatt.getDevice());
				closeGatt();
			} else {
				listener.onFailure(LeicaLeConnection.this, R.drawable.ic_error, R.string.bluetooth_err_connect,
						R.string.bluetooth_err_connect, gatt.getDevice());
				closeGatt();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// If the service is absent or discovery failed, the failure is reported with the
			// access-lost text.
			if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(serviceUuid) != null) {
				List<BluetoothGattService> services = gatt.getServices();
				for (BluetoothGattService service : services) {
					if (!service.getUuid().equals(serviceUuid)) {
						continue;
					}
					// A false result fails the connection at once. A true result only means the
					// descriptor write was issued.
					if (!enableNotifications(gatt, service.getCharacteristic(characteristicUuid))) {
						listener.onFailure(LeicaLeConnection.this, R.drawable.ic_error, R.string.bluetooth_err_connect,
								R.string.bluetooth_err_connect, gatt.getDevice());
						closeGatt();
					}
				}
			} else {
				listener.onFailure(LeicaLeConnection.this, R.drawable.ic_error, R.string.bluetooth_err_connect,
						R.string.bluetooth_err_access_lost, gatt.getDevice());
				closeGatt();
			}
		}
	};
	/**
	 * Set on the first successful connect and never cleared in this class.
	 */
	private boolean connected;

	private void closeGatt() {
		if (gatt != null) {
			gatt.close();
		}
	}

	private void connect() {
		synchronized (this) {
			// autoConnect false makes a direct, one-off connection attempt instead of waiting for
			// the device to appear.
			gatt = device.connectGatt(context, false, gattCallback);
		}
	}

	public LeicaLeConnection(BluetoothDevice device, String address, Context context,
							 ConnectionListener listener, boolean reconnect) {
		super(address);
		connected = false;
		this.device = device;
		this.reconnect = reconnect;
		this.context = context;
		this.listener = listener;
		// Connecting starts from the constructor, so callers need no separate call.
		connect();
	}

	@Override
	public void disconnect() {
		// The listener is told first, then the GATT client is closed; a closed client delivers no
		// further callbacks.
		listener.onClosed(this);
		closeGatt();
	}

	@Override
	DeviceType deviceType() {
		return DeviceType.LEICA_LE;
	}

	@Override
	public boolean startMeasurement() {
		// Returns false when there is no client, service or command characteristic. True means the
		// write was issued; its outcome is not checked.
		if (gatt != null) {
			BluetoothGattService service = gatt.getService(serviceUuid);
			if (service != null) {
				BluetoothGattCharacteristic command = service.getCharacteristic(commandUuid);
				if (command == null) {
					return false;
				}
				// Write without response, so onCharacteristicWrite, which is empty here, carries
				// nothing this code needs.
				command.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				command.setValue(new byte[]{0x67});
				gatt.writeCharacteristic(command);
				return true;
			}
		}
		return false;
	}
}
