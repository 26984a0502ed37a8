/*
 * Connects to a laser distance meter over Bluetooth LE and turns its pushed values into
 * measurements for the listener. The constructor starts bonding if the device is not bonded and
 * opens the GATT connection. The callback then discovers services and queues seven subscription
 * requests for the matching service. It starts them one at a time, beginning each only after the
 * previous descriptor write completes. Once the queue is empty the listener is told the device is
 * connected, and each later value of the basic-measurement characteristic is decoded and reported.
 * startMeasurement writes a text command to a separate characteristic, and parseName decides from
 * scan data whether a device belongs to this class.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

/**
 * Leica Yeti distofacometr.
 */
public class LeicaYetiDevice extends ConnectionBase {
	/**
	 * Characteristic that receives the text command written by startMeasurement; it is not one of
	 * the subscribed ImuType characteristics.
	 */
	public UUID characteristicUuid = UUID.fromString( "3AB10120-F831-4395-B29D-570977D5BF94");

	/**
	 * Set in connect and released by closeGatt; startMeasurement returns false while it is null.
	 */
	private BluetoothGatt gatt;
	/**
	 * Becomes true after the first successful connect, so a later disconnect is reported as a
	 * failure while a link that never came up is just closed.
	 */
	private boolean connected = false;

	/**
	 * Service whose characteristics are subscribed on connect and written by startMeasurement.
	 */
	public static final UUID serviceUuid = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94");
	public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Handles every GATT event for this connection and owns the subscription queue, driving the
	 * steps connect, discover, subscribe, measure in that order.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		// Subscriptions not yet started, in the order onServicesDiscovered added them; only one
		// descriptor write is in flight, because onDescriptorWrite starts the next.
		private final Queue pendingRequests = new LinkedList<ImuRequest>();

		// Turns on local delivery of changes for c, then writes its first descriptor to ask the
		// device for indications (acknowledged) or notifications. Returns false if c is null or
		// either step is refused; true only means the write was issued, and its outcome arrives in
		// onDescriptorWrite.
		private boolean enableNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic c, boolean indication) {
			if ( c == null) {
				return false;
			}
			if ( !gatt.setCharacteristicNotification(c, true)) {
				return false;
			}
			BluetoothGattDescriptor clientConfig = c.getDescriptors().get(0);
			if ( clientConfig == null) {
				return false;
			}
			clientConfig.setValue( indication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
					: BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			return gatt.writeDescriptor(clientConfig);
		}
		
		// Starts the next subscription in queue order; a refused one reports a failure. An empty
		// queue does nothing.
		private void processNext() {
			ImuRequest r = (ImuRequest) pendingRequests.poll();
			// r.characteristic is null when the service lacks that UUID, which enableNotifications
			// reports as false, so one missing characteristic fails the whole connection.
			if ( r != null && !enableNotifications(gatt, r.characteristic, r.type.acknowledged)) {
				listener.onFailure(LeicaYetiDevice.this, 2131230960, 2131886131, 2131886131,
					gatt.getDevice());
				closeGatt();
			}
		}
		
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// A successful connect starts service discovery. A disconnect, or any non-success
			// status, closes the client, and the listener hears of a failure only if the link had
			// been up.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					connected = true;
					gatt.discoverServices();
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					if (connected) {
						listener.onFailure(LeicaYetiDevice.this, 2131230961, 2131886136, 2131886136,
							gatt.getDevice());
					}
					closeGatt();
				}
			} else {
				if (connected) {
					if (newState == BluetoothGatt.STATE_DISCONNECTED) {
						listener.onFailure(LeicaYetiDevice.this, 2131230961, 2131886136, 2131886136,
							gatt.getDevice());
					}
				}
				closeGatt();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Each service with serviceUuid adds the seven subscriptions in a fixed order,
			// quaternion first and point to point last. If no service matched, the queue stays
			// empty and the connection fails; otherwise only the first subscription is started
			// here.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				for (BluetoothGattService s : gatt.getServices()) {
					if (s.getUuid().equals(serviceUuid)) {
						pendingRequests.add(new ImuRequest(s, ImuType.IMU_QUATERNION));
						pendingRequests.add(new ImuRequest(s, ImuType.IMU_ACELERATION_AND_ROTATION));
						pendingRequests.add(new ImuRequest(s, ImuType.IMU_DISTOCOM_TRANSMIT));
						pendingRequests.add(new ImuRequest(s, ImuType.IMU_MAGNETOMETER));
						pendingRequests.add(new ImuRequest(s, ImuType.IMU_DISTOCOM_EVENT));
						pendingRequests.add(new ImuRequest(s, ImuType.IMU_BASIC_MEASUREMENTS));
						pendingRequests.add(new ImuRequest(s, ImuType.IMU_P2P));
					}
				}
				if (pendingRequests.isEmpty()) {
					listener.onFailure(LeicaYetiDevice.this, 2131230960, 2131886131, 2131886130,
						gatt.getDevice());
					closeGatt();
				} else {
					processNext();
				}
			} else {
				listener.onFailure(LeicaYetiDevice.this, 2131230960, 2131886131, 2131886130,
					gatt.getDevice());
				closeGatt();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only the basic-measurement characteristic is decoded: its first four bytes as a
			// little-endian float, multiplied by 100. For example bytes 00 00 C0 3F give 1.5f and
			// report 150.
			if (status == BluetoothGatt.GATT_SUCCESS && characteristic != null) {
				UUID characteristicUuid = characteristic.getUuid();
				if (ImuType.IMU_BASIC_MEASUREMENTS.uuid.equals(characteristicUuid)) {
					byte[] data = characteristic.getValue();
					if (data != null) {
						float val = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getFloat();
						listener.onMeasurement(val * 100f);
					}
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Pushed values are treated as a successful read, so notifications and indications go
			// through the same decoding.
			onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Each successful write completes one subscription: the next queued one is started,
			// and when none remain the listener gets onConnected with the indication flag from the
			// constructor. Every error status ends the connection, with statuses 5 and 15 reported
			// with their own arguments and all others with the generic ones.
			if ( status == BluetoothGatt.GATT_SUCCESS) {
				if (pendingRequests.isEmpty()) {
					listener.onConnected(LeicaYetiDevice.this, device.getName(), indication);
				} else {
					processNext();
				}
			} else if ( status == 5) {
				// insufficient authentication, pairing required
				listener.onFailure(LeicaYetiDevice.this, 2131230960, 2131886131,
						2131886129,
						gatt.getDevice());
				closeGatt();
			} else if ( status == 15) {
					// insufficient encryption
					listener.onFailure(LeicaYetiDevice.this, 2131230961, 2131886135,
							2131886130,
							gatt.getDevice());
					closeGatt();
			} else {
				listener.onFailure(LeicaYetiDevice.this, 2131230960, 2131886131, 2131886131,
					gatt.getDevice());
				closeGatt();
			}
		}

	};
	
	private final BluetoothDevice device;
	private final ConnectionListener listener;
	/**
	 * Only passed on to onConnected; the subscriptions themselves use each ImuType's acknowledged
	 * flag.
	 */
	private final boolean indication;

	/**
	 * Request pending IMU notification subscription.
	 */
	private static class ImuRequest {
		/**
		 * Looked up once at construction; null when the service has no characteristic with the
		 * type's UUID.
		 */
		BluetoothGattCharacteristic characteristic;
		ImuType type;

		private ImuRequest(BluetoothGattService service, ImuType type) {
			characteristic = service.getCharacteristic(type.uuid);
			this.type = type;
		}
	}

	/**
	 * Characteristics subscribed on connect, each with its UUID and whether it is subscribed with
	 * indications (true) or notifications (false). Declaration order does not set subscription
	 * order; onServicesDiscovered does.
	 */
	static private enum ImuType {

		IMU_BASIC_MEASUREMENTS( "3AB1010D-F831-4395-B29D-570977D5BF94", true),
		IMU_P2P( "3AB1010F-F831-4395-B29D-570977D5BF94", true), // point to point

		IMU_QUATERNION( "3AB10110-F831-4395-B29D-570977D5BF94", true),
		IMU_ACELERATION_AND_ROTATION( "3AB10111-F831-4395-B29D-570977D5BF94", false),
		IMU_MAGNETOMETER( "3AB10112-F831-4395-B29D-570977D5BF94", true),

		IMU_DISTOCOM_TRANSMIT( "3AB10121-F831-4395-B29D-570977D5BF94", false),
		IMU_DISTOCOM_EVENT( "3AB10122-F831-4395-B29D-570977D5BF94", false); // distocom event notification

		private final UUID uuid;
		private final boolean acknowledged;

		ImuType(String uuid, boolean acknowledged) {
			this.uuid = UUID.fromString(uuid);
			this.acknowledged = acknowledged;
		}
	}

	/**
	 * All fields are assigned before connect, because callbacks read listener, device and
	 * indication once connectGatt has been called.
	 */
	public LeicaYetiDevice( BluetoothDevice device, String name, Context context, ConnectionListener listener, boolean indication) {
		super(name);
		this.device = device;
		this.indication = indication;
		this.listener = listener;
		connect( context);
	}
	
	/**
	 * Does nothing when no connection was opened.
	 */
	private void closeGatt() {
		if ( gatt != null) {
			gatt.close();
		}
	}

	private void connect( Context context) {
		synchronized (this) {
			// Bonding is only started here; the connection is opened right away without waiting
			// for it, and autoConnect false makes it a direct attempt.
			if ( device.getBondState() != BluetoothDevice.BOND_BONDED) {
				device.createBond();
			}
			gatt = device.connectGatt(context, false, gattCallback);
		}
	}

	@Override
	public void disconnect() {
		// Reports the closure to the listener first, then releases the GATT client.
		listener.onClosed(this);
		closeGatt();
	}
	
	@Override
	DeviceType deviceType() {
		return DeviceType.LEICA_LE_YETI;
	}
	
	@Override
	public boolean startMeasurement() {
		// Writes the command "raiseEvent 10" followed by CR LF as a write with response. Returns
		// true once the characteristic is found and the write is issued, and false when the
		// connection, service or characteristic is missing.
		if (gatt != null) {
			BluetoothGattService srv = gatt.getService(serviceUuid);
			if ( srv != null) {
				BluetoothGattCharacteristic characteristic = srv.getCharacteristic(characteristicUuid);
				if ( characteristic != null) {
					characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					characteristic.setValue("raiseEvent 10\r\n".getBytes());
					gatt.writeCharacteristic(characteristic);
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns a display name when the scan looks like a supported model, or null to reject it. A
	 * record name containing the excluded string is rejected at once, and one containing x3, x4,
	 * x6 or d5 is returned lower-cased. Otherwise the raw scan record must contain one of those
	 * markers, and the name is cut out of it and filtered.
	 */
	static String parseName( String recordName, byte[] scanRecord) {
		if ( recordName != null) {
			String name = recordName.toLowerCase(Locale.getDefault());
			if ( name.contains( "bosch")) {
				return null;
			}
			if ( name.contains( "x3") || name.contains( "x4") || name.contains( "x6") || name.contains( "d5")) {
				return name;
			}
		}
		if ( scanRecord == null) {
			return null;
		}
		String candidate = new String( scanRecord).toLowerCase(Locale.ENGLISH);
		if ( !(candidate.contains( "x3") || candidate.contains( "x4") || candidate.contains( "x6") || candidate.contains( "d5"))) {
			return null;
		}
		// the name is taken from the scan record between the first 0x18 byte and the first 0x11 byte
		int end = 0;
		// end becomes the index of the first 0x11 byte and start that of the first 0x18 byte, or
		// the array length when the byte is absent. For bytes 02 01 06 18 'X' '3' 11, start is 3
		// and end is 6, so the slice is 18 'X' '3'.
		for (int i = 0; i < scanRecord.length && scanRecord[i] != 0x11; ++i) {
			end++;
		}
		int start = 0;
		for (int i = 0; i < scanRecord.length && scanRecord[i] != 0x18; ++i) {
			start++;
		}
		// When no 0x18 comes before the first 0x11, the whole lower-cased record is filtered
		// instead.
		if (start < end) {
			candidate = new String(Arrays.copyOfRange(scanRecord, start, end));
		}
		StringBuilder sb = new StringBuilder( candidate);
		// Walks backwards so a deletion never shifts a character still to be checked. Spaces are
		// kept and anything outside '0' to 'z' is removed, so the slice above becomes "X3", and
		// trim then drops outer spaces.
		for (int i = candidate.length() - 1; i >= 0; --i) {
			if (candidate.charAt(i) == ' ') {
				continue;
			}
			if (candidate.charAt(i) < '0' || candidate.charAt(i) > 'z') {
				sb.deleteCharAt(i);
			}
		}
		return sb.toString().trim();
	}

}
