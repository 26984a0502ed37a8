/*
 * Connects to a GATT device over Bluetooth LE, finds one service and characteristic, subscribes to
 * it, and then hands the link to a BoschGlmSocketConnection.MtProtocolListener that runs the
 * measurement protocol. The constructor starts the GATT connection at once. gattCallback then
 * moves through connection, service discovery and the descriptor write, and only when that write
 * is started does it create the protocol handler and report onConnected. Outgoing bytes go through
 * write2 as characteristic writes, and incoming characteristic changes are fed into the shared
 * MessageQueue that the protocol handler uses. The UUID getters and two flag methods are hooks
 * that BoschBleLegacyConnection overrides to reuse the same flow with another service.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import app.connection.Connection;
import app.devices.AdvertisementData;
import app.devices.DeviceNames;
import app.drawing.Resources2;
import app.helpers.DebugLog;
import app.math.PurchaseManager;
import app.timer.MessageQueue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.content.Context;

import com.bosch.mtprotocol.glm100C.message.edc.EDCDoRemoteTriggerButtonMessage;
import com.ml.planik.android.activity.plan.bluetooth.BoschGlmSocketConnection.MtProtocolListener;
import com.ml.planik.android.R;

import java.io.IOException;
import java.util.UUID;

public class BoschBleConnection extends ConnectionBase implements Connection {

    /**
     * The standard client characteristic configuration descriptor; writing it is what turns on
     * notifications or indications at the remote device.
     */
    private static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID SERVICE_UUID = UUID.fromString("02A6C0D0-0451-4000-B000-FB3210111989");
    /**
     * Serves both as the characteristic that write2 writes to and as the only one whose changes
     * are passed on as incoming data.
     */
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("02A6C0D1-0451-4000-B000-FB3210111989");

    /**
     * Shared with the protocol handler, which gets it as its protocol object; it receives incoming
     * bytes from onCharacteristicChanged, write results from onCharacteristicWrite and outgoing
     * messages from startMeasurement.
     */
    private final MessageQueue messageQueue = new MessageQueue();
    private BluetoothGatt gatt;
    private final BluetoothDevice device;
    /**
     * Set during service discovery and null until then; write2 depends on it.
     */
    private BluetoothGattCharacteristic characteristic = null;
    /**
     * Becomes true once a successful connection state is seen, so a later drop is reported as a
     * failure while a connection that never came up is only cleaned up.
     */
    private boolean connected = false;
    private final boolean reportFailures;
    private final ConnectionListener listener;
    /**
     * Non-null from a successful notification setup until disconnect or cleanup; isConnected reads
     * it.
     */
    private MtProtocolListener protocolHandler;
    private final DebugLog log;

    /**
     * If the device should use this connection, return device name, otherwise null.
     */
    static String matchDeviceName(String deviceName, ScanRecord scanRecord) {
        final AdvertisementData bleRecord = new AdvertisementData(deviceName,
                scanRecord == null ? null : scanRecord.getBytes());
        // A valid advertisement whose local name passes isBoschName wins over the passed name, so
        // a device with no usable name can still match.
        if (bleRecord.isValid()) {
            String name = bleRecord.getLocalName();
            if (name != null && DeviceNames.isBoschName(name)) return name;
        }

        if (DeviceNames.isBoschName(deviceName))
            return deviceName;
        // Otherwise the passed name is kept only if it is a BLE or BLE variant name: a name that
        // passes isBleName but not isBoschName comes back unchanged, and any other name gives
        // null.
        return (!DeviceNames.isBleName(deviceName) && !DeviceNames.isBleVariantName(deviceName)) ? null : deviceName;
    }

    BoschBleConnection(BluetoothDevice device, String deviceName, Context context, ConnectionListener listener, boolean reportFailures) {
        super(deviceName);
        this.device = device;
        this.reportFailures = reportFailures;
        this.listener = listener;
        this.log = new DebugLog(context, PurchaseManager.Product.BLUETOOTH_DEBUG, "BoschBle: ");
        log.append("Connecting: ", device.toString());
        // gattCallback is a field initialiser, so it is already set when the connection starts
        // here; callbacks can begin as soon as this call returns.
        connectGatt(context);
    }

    /**
     * Cleanup.
     */
    private void cleanup() {
        // Releases the protocol handler first so it stops using the queue, then closes the GATT
        // client; the listener is not told.
        if (protocolHandler != null) {
            protocolHandler.close();
            protocolHandler = null;
        }
        if (gatt != null) gatt.close();
        log.append("BoschBle cleanup");
        log.flush();
    }

    private void connectGatt(Context context) {
        synchronized (this) {
            if (device != null) {
                // autoConnect is false, so Android makes a direct connection attempt rather than
                // waiting for the device to come into range.
                gatt = device.connectGatt(context, false, gattCallback);
                return;
            }
            log.append("no device");
            log.flush();
        }
    }

    /**
     * Listener registration is ignored; results reach the app only through the ConnectionListener
     * given to the constructor.
     */
    @Override
    public void addListener(Connection.Listener listener) {
    }

    @Override
    public void removeListener(Connection.Listener listener) {
    }

    /**
     * Unlike cleanup alone, this tells the listener the connection was closed before the handler
     * and GATT client are released.
     */
    @Override
    public void disconnect() {
        if (protocolHandler != null) {
            protocolHandler.close();
            protocolHandler = null;
        }
        listener.onClosed(this);
        cleanup();
    }

    @Override
    public void closeConnection() {
        this.disconnect();
    }

    /**
     * True only after notifications were set up and the protocol handler created, not merely after
     * the GATT link came up.
     */
    @Override
    public boolean isConnected() {
        return protocolHandler != null;
    }

    /**
     * Always 0: received data does not come through here but arrives through
     * onCharacteristicChanged into the message queue.
     */
    @Override
    public int read2(byte[] bytes) {
        return 0;
    }

    @Override
    public void write2(byte[] bytes) throws IOException {
        // Uses the characteristic found during discovery; a false return from writeCharacteristic,
        // meaning the write was not started, becomes an IOException for the caller.
        characteristic.setValue(bytes);
        if (!gatt.writeCharacteristic(characteristic)) {
            throw new IOException();
        }
    }

    @Override
    public DeviceType deviceType() {
        return DeviceType.BOSCH_BLE;
    }

    protected UUID getNotifyCharacteristicUuid() {
        return NOTIFY_CHARACTERISTIC_UUID;
    }

    protected UUID getDescriptorUuid() {
        return DESCRIPTOR_UUID;
    }

    protected UUID getServiceUuid() {
        return SERVICE_UUID;
    }

    /**
     * Passed to the protocol handler; true makes it send an EDC init message even for names that
     * DeviceNames.usesEdc rejects.
     */
    protected boolean sendsEdcInit() {
        return false;
    }

    /**
     * false selects the indication value for the descriptor write, true the notification value.
     */
    protected boolean useNotifications() {
        return false;
    }

    @Override
    public boolean startMeasurement() {
        // Queues a remote trigger message; true is returned whether or not the write later
        // succeeds.
        messageQueue.send(new EDCDoRemoteTriggerButtonMessage());
        return true;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Enabling takes two steps, the local setCharacteristicNotification and a write of the
        // descriptor named by getDescriptorUuid; a null characteristic or a failing step returns
        // false, which makes service discovery disconnect. True only means the descriptor write
        // was started.
        private boolean enableNotifications(final BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            if (characteristic == null) return false;

            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                log.append("Cannot enable notification");
                return false;
            }

            final BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(getDescriptorUuid());
            if (descriptor == null) {
                log.append("Cannot find descriptor");
                return false;
            }

            descriptor.setValue(
                    useNotifications() ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }


        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            log.append("onCharacteristicChanged: ", Resources2.codec.encode(characteristic.getValue()));
            // Changes on other characteristics are logged but not passed on.
            if (characteristic.getUuid().equals(getNotifyCharacteristicUuid())) {
                messageQueue.onReceived(characteristic.getValue());
            }
        }

        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // The status goes to the queue whatever the outcome; the log lines below only record
            // it.
            messageQueue.onWriteResult(status);
            if (BluetoothGatt.GATT_SUCCESS == status) {
                log.append("onWrite success");
            } else {
                log.append("onWrite failure");
            }
        }

        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            log.append("onConnectionStateChange: ", status, " newState: ", newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    // Discovery follows a successful connect; onServicesDiscovered continues the
                    // setup.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Only a drop after a successful connect reports a failure to the listener;
                    // either way the GATT client is then closed.
                    if (connected) {
                        // connected and now disconnected
                        listener.onFailure(BoschBleConnection.this, R.drawable.background_toast_danger,
                                R.string.bluetooth_connection_failed, R.string.bluetooth_connection_failed, gatt.getDevice());
                    }
                    cleanup();
                }
            } else {
                // With an error status, a link that was up and is now down is reported; every
                // error status ends in cleanup, including one during the first connect attempt,
                // which is not reported.
                if (connected && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // connected and now disconnected
                    listener.onFailure(BoschBleConnection.this, R.drawable.background_toast_danger,
                            R.string.bluetooth_connection_failed, R.string.bluetooth_connection_failed, gatt.getDevice());
                }
                cleanup();
            }
        }

        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Needs both a successful discovery and the expected service; either failing goes to
            // the else branch.
            if (status == BluetoothGatt.GATT_SUCCESS && gatt.getService(getServiceUuid()) != null) {
                for (final BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().equals(getServiceUuid())) {

                        // Null when the service lacks the characteristic; enableNotifications then
                        // returns false and the connection is closed.
                        characteristic = service
                                .getCharacteristic(getNotifyCharacteristicUuid());
                        log.append("onServicesDiscovered: ", characteristic, " UUID: " + getNotifyCharacteristicUuid());
                        if (enableNotifications(gatt, characteristic)) {
                            // Created only after the descriptor write was started; its constructor
                            // may already send an init message through the queue.
                            protocolHandler = new BoschGlmSocketConnection.MtProtocolListener(
                                    BoschBleConnection.this,
                                    messageQueue,
                                    BoschBleConnection.this.getAddress(),
                                    listener, sendsEdcInit(), log);
                            // reportFailures is passed to the listener unchanged.
                            listener.onConnected(BoschBleConnection.this,
                                    BoschBleConnection.this.getAddress(), reportFailures);
                        } else {
                            log.append("Fail");
                            // disconnect reports onClosed, unlike the discovery failure branch
                            // below.
                            disconnect();
                        }
                    }
                }
            } else {
                // A discovery failure or a missing service gets its own message, and the link is
                // closed without onClosed.
                log.append("onServicesDiscovered fail: " + status);
                // This toast uses the alert background and the service discovery message, not the
                // connection-failed text used in onConnectionStateChange.
                listener.onFailure(BoschBleConnection.this, R.drawable.background_toast_alert,
                        R.string.error, R.string.bluetooth_service_discovery_failed,
                        gatt.getDevice());
                cleanup();
            }
        }

    };

}
