package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.ml.planik.android.R;

import java.util.UUID;

/**
 * GATT connection to a meter that reports its readings on one characteristic of one service. Connecting
 * starts in the constructor; once the link is up the services are discovered, the reading characteristic
 * (notifyUuid, or one matchesCharacteristic accepts) gets notifications enabled locally and then through
 * its client configuration descriptor (descriptorUuid), and the connection is reported when that
 * descriptor write succeeds. Notified and read values both go to onCharacteristicRead, which hands the
 * reading characteristic's value to parseValue.
 */
public abstract class BleConnection extends ConnectionBase {
	protected final ConnectionListener listener;
	protected final BluetoothDevice device;
	protected BluetoothGatt gatt;
	private final boolean reconnect;
	private boolean connected;

	BleConnection(BluetoothDevice device, String address, Context context, ConnectionListener listener, boolean reconnect) {
		super(address);
		this.device = device;
		this.listener = listener;
		this.reconnect = reconnect;
		synchronized (this) {
			gatt = device.connectGatt(context, false, gattCallback);
		}
	}

	protected abstract UUID notifyUuid();

	protected abstract UUID descriptorUuid();

	protected abstract UUID serviceUuid();

	/** Notifications rather than indications. */
	protected abstract boolean usesNotifications();

	protected abstract void parseValue(byte[] value);

	/** Accepts a reading characteristic whose UUID is not notifyUuid. */
	protected boolean matchesCharacteristic(BluetoothGattCharacteristic characteristic) {
		return false;
	}

	/** Called with the service once discovered, before notifications are enabled. */
	protected void onServicesDiscovered(BluetoothGattService service, BluetoothGatt gatt) {
	}

	/** Called once notifications are enabled locally, before the descriptor is written. */
	protected void onNotificationEnabled(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
	}

	/**
	 * Writes the client configuration descriptor; property is PROPERTY_NOTIFY or PROPERTY_INDICATE, as
	 * usesNotifications chose.
	 */
	protected void enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int property) {
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid());
		if (descriptor == null) {
			fail(gatt, R.string.bluetooth_service_discovery_failed);
			return;
		}
		descriptor.setValue(property == BluetoothGattCharacteristic.PROPERTY_NOTIFY
				? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		if (!gatt.writeDescriptor(descriptor)) {
			fail(gatt, R.string.bluetooth_err_connect);
		}
	}

	/** hasError: the read failed; a notified value arrives with GATT_SUCCESS and no error. */
	protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status,
										boolean hasError) {
		if (!hasError && status == BluetoothGatt.GATT_SUCCESS && characteristic != null
				&& isReading(characteristic) && characteristic.getValue() != null) {
			parseValue(characteristic.getValue());
		}
	}

	private boolean isReading(BluetoothGattCharacteristic characteristic) {
		return characteristic.getUuid().equals(notifyUuid()) || matchesCharacteristic(characteristic);
	}

	private BluetoothGattCharacteristic findReading(BluetoothGattService service) {
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
			if (isReading(characteristic)) {
				return characteristic;
			}
		}
		return null;
	}

	private void fail(BluetoothGatt gatt, int textResource) {
		listener.onFailure(this, R.drawable.ic_error, R.string.bluetooth_err_connect, textResource, gatt.getDevice());
		closeGatt();
	}

	private void closeGatt() {
		if (gatt != null) {
			gatt.close();
		}
	}

	@Override
	void disconnect() {
		listener.onClosed(this);
		closeGatt();
	}

	/** These meters measure when their own button is pressed. */
	@Override
	boolean startMeasurement() {
		return false;
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
				connected = true;
				gatt.discoverServices();
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
				// only a link that was up is reported as lost
				if (connected && newState == BluetoothGatt.STATE_DISCONNECTED) {
					listener.onFailure(BleConnection.this, R.drawable.ic_error_yellow, R.string.bluetooth_err_disconnect,
							R.string.bluetooth_err_disconnect, gatt.getDevice());
				}
				connected = false;
				closeGatt();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			final BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(serviceUuid()) : null;
			if (service == null) {
				fail(gatt, R.string.bluetooth_service_discovery_failed);
				return;
			}
			BleConnection.this.onServicesDiscovered(service, gatt);
			final BluetoothGattCharacteristic characteristic = findReading(service);
			if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
				fail(gatt, R.string.bluetooth_service_discovery_failed);
				return;
			}
			onNotificationEnabled(characteristic, gatt);
			enableNotifications(gatt, characteristic, usesNotifications()
					? BluetoothGattCharacteristic.PROPERTY_NOTIFY : BluetoothGattCharacteristic.PROPERTY_INDICATE);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				listener.onConnected(BleConnection.this, device.getName(), reconnect);
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
				listener.onFailure(BleConnection.this, R.drawable.ic_error, R.string.bluetooth_err_connect,
						R.string.bluetooth_err_connect_pair, gatt.getDevice());
				closeGatt();
			} else if (status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
				listener.onFailure(BleConnection.this, R.drawable.ic_error_yellow, R.string.bluetooth_err_access,
						R.string.bluetooth_err_access_lost, gatt.getDevice());
				closeGatt();
			} else {
				fail(gatt, R.string.bluetooth_err_connect);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			BleConnection.this.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS, false);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BleConnection.this.onCharacteristicRead(gatt, characteristic, status, status != BluetoothGatt.GATT_SUCCESS);
		}
	};
}
