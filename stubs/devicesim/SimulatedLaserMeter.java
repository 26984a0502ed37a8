// Stand-in for the Bluetooth laser meters (no device can be had here): a simulated meter that answers the app's
// own connection classes over what Robolectric's Bluetooth shadows offer, a BluetoothSocket's streams for the
// socket meter and a GATT service with its characteristics for the BLE ones. Written from what the connection
// classes send and expect; the UUIDs are theirs.
package devicesim;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import app.bits.BitField;
import app.bits.BitStruct;

import com.bosch.mtprotocol.glm100C.message.sync.SyncFrameFactory;

import frame.InputFrame;
import frame.OutputFrame;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A laser meter holding a distance (setDistance, in metres). It sends it when the app asks (the app's
 * startMeasurement) or when its button is pressed (measure). Each model speaks as its connection class
 * expects; every reading reaches the app's listener in centimetres.
 * <p>
 * Socket meter (BOSCH_GLM): attach(fromApp, toApp) with the socket's two stream ends, served on a thread of the
 * meter's own. GATT meters: register getService() and allow notifications on getNotifyingCharacteristics() with
 * the GATT shadow, install the callback attach(gatt, appCallback) returns in its place, then connect(); the
 * meter's answers are posted to the main looper.
 */
public class SimulatedLaserMeter {
    public enum Model {
        /** Serial socket, MT protocol opened with Sync (DeviceType.BOSCH_GLM). */
        BOSCH_GLM("GLM 100 C"),
        /** GATT, MT protocol on one characteristic; measures on the trigger message (DeviceType.BOSCH_BLE). */
        BOSCH_BLE("GLM 50 C"),
        /** GATT on the second Bosch service, opened with EDC; matched by manufacturer data, not by name (DeviceType.BOSCH_BLE_LEGACY). */
        BOSCH_BLE_LEGACY("Robert Bosch GmbH"),
        /** GATT, text readings on an indicating characteristic; measures on "dt" (DeviceType.MILESEEY). */
        MILESEEY("MILESEEY S2"),
        /** GATT, "ATD" frames; measures on its own button only (DeviceType.UNITLM40B). */
        UNIT_LM40B("LDMStudio LM40B"),
        /** GATT, CC 33 83 00 'Y' frames on a notifying characteristic (DeviceType.NOYAFA). */
        NOYAFA("NF27-S"),
        /** GATT, float readings on one of seven subscribed characteristics; measures on "raiseEvent" (DeviceType.LEICA_LE_YETI). */
        LEICA_YETI("DISTO X4");

        /** A name the model's DeviceType matcher accepts. */
        public final String deviceName;

        Model(String deviceName) {
            this.deviceName = deviceName;
        }
    }

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BOSCH_SERVICE = UUID.fromString("02A6C0D0-0451-4000-B000-FB3210111989");
    private static final UUID BOSCH_CHARACTERISTIC = UUID.fromString("02A6C0D1-0451-4000-B000-FB3210111989");
    private static final UUID BOSCH_LEGACY_SERVICE = UUID.fromString("0000fde8-0000-1000-8000-00805f9b34fb");
    private static final UUID BOSCH_LEGACY_CHARACTERISTIC = UUID.fromString("02a6c0d2-0451-4000-b000-fb3210111989");
    private static final UUID MILESEEY_SERVICE = UUID.fromString("0000FFB0-0000-1000-8000-00805f9b34fb");
    private static final UUID MILESEEY_READING = UUID.fromString("0000FFB1-0000-1000-8000-00805f9b34fb");
    private static final UUID MILESEEY_COMMAND = UUID.fromString("0000FFB2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOYAFA_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOYAFA_COMMAND = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    private static final UUID NOYAFA_READING = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
    private static final UUID YETI_SERVICE = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94");
    private static final UUID YETI_COMMAND = UUID.fromString("3AB10120-F831-4395-B29D-570977D5BF94");
    private static final UUID YETI_READING = UUID.fromString("3AB1010D-F831-4395-B29D-570977D5BF94");
    private static final String[] YETI_SUBSCRIBED = {"3AB1010D", "3AB1010F", "3AB10110", "3AB10111", "3AB10112", "3AB10121", "3AB10122"};

    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int INDICATE = BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

    private final Model model;
    private volatile double distance = 1.0;
    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    // MT protocol (Bosch)
    private final InputFrame.Reader reader = new InputFrame.Reader();
    private volatile boolean syncMode;
    private int measurementId;

    // socket
    private final ConcurrentLinkedQueue<byte[]> outbox = new ConcurrentLinkedQueue<byte[]>();
    private volatile boolean running;
    private Thread thread;

    // GATT
    private final BluetoothGattService service;
    private final List<BluetoothGattCharacteristic> notifying = new ArrayList<BluetoothGattCharacteristic>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;

    public SimulatedLaserMeter(Model model) {
        this.model = model;
        switch (model) {
            case BOSCH_BLE:
                service = new BluetoothGattService(BOSCH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                characteristic(BOSCH_CHARACTERISTIC, NOTIFY | INDICATE | WRITE, true);
                break;
            case BOSCH_BLE_LEGACY:
                service = new BluetoothGattService(BOSCH_LEGACY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                characteristic(BOSCH_LEGACY_CHARACTERISTIC, NOTIFY | WRITE, true);
                break;
            case MILESEEY:
            case UNIT_LM40B:
                service = new BluetoothGattService(MILESEEY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                characteristic(MILESEEY_READING, INDICATE, true);
                characteristic(MILESEEY_COMMAND, WRITE, false);
                break;
            case NOYAFA:
                service = new BluetoothGattService(NOYAFA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                characteristic(NOYAFA_READING, NOTIFY, false);
                characteristic(NOYAFA_COMMAND, WRITE, false);
                break;
            case LEICA_YETI:
                service = new BluetoothGattService(YETI_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                for (String prefix : YETI_SUBSCRIBED) {
                    characteristic(UUID.fromString(prefix + "-F831-4395-B29D-570977D5BF94"), NOTIFY | INDICATE, true);
                }
                characteristic(YETI_COMMAND, WRITE, false);
                break;
            default:
                service = null;
        }
    }

    private void characteristic(UUID uuid, int properties, boolean clientConfig) {
        final BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (clientConfig) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        if ((properties & (NOTIFY | INDICATE)) != 0) {
            notifying.add(c);
        }
    }

    public Model getModel() {
        return model;
    }

    public String getName() {
        return model.deviceName;
    }

    /** The distance the meter reads next, in metres. */
    public void setDistance(double metres) {
        distance = metres;
    }

    /** Everything the app has written to the meter, one entry per write. */
    public List<byte[]> getReceived() {
        synchronized (received) {
            return new ArrayList<byte[]>(received);
        }
    }

    /** The button on the meter is pressed: it sends a reading of metres unasked. */
    public void measure(double metres) {
        distance = metres;
        switch (model) {
            case BOSCH_GLM:
                outbox.add(mtReading());
                break;
            case BOSCH_BLE:
                post(BOSCH_CHARACTERISTIC, mtReading());
                break;
            case BOSCH_BLE_LEGACY:
                post(BOSCH_LEGACY_CHARACTERISTIC, mtReading());
                break;
            case MILESEEY:
                post(MILESEEY_READING, mileseeyReading());
                break;
            case UNIT_LM40B:
                post(MILESEEY_READING, ByteBuffer.allocate(7).put((byte) 'A').put((byte) 'T').put((byte) 'D')
                        .putInt((int) Math.round(metres * 10000)).array());
                break;
            case NOYAFA:
                post(NOYAFA_READING, ByteBuffer.allocate(9).put((byte) 0xcc).put((byte) 0x33).put((byte) 0x83)
                        .put((byte) 0).put((byte) 'Y').putInt((int) Math.round(metres * 100000)).array());
                break;
            case LEICA_YETI:
                post(YETI_READING, yetiReading());
                break;
        }
    }

    // ---------------------------------------------------------------- MT protocol (Bosch)

    /** devMode (6 bits) above refEdge (2 bits), as EDCMessageFactory unpacks them. */
    private static class DevModeRef extends BitStruct {
        final BitField refEdge = new BitField(this, 2);
        final BitField devMode = new BitField(this, 6);
    }

    /** laser on, temperature and battery warnings, units, error status: EDCMessageFactory's DevStatus. */
    private static class DevStatus extends BitStruct {
        final BitField laserOn = new BitField(this, 1);
        final BitField temperatureWarning = new BitField(this, 1);
        final BitField batteryWarning = new BitField(this, 1);
        final BitField configUnits = new BitField(this, 1);
        final BitField errStatus = new BitField(this, 4);
    }

    /** An EDC frame (command 0x55): devMode 1 carries a reading in metres. */
    private byte[] edcFrame(int devMode, float metres) {
        final OutputFrame frame = new OutputFrame(OutputFrame.MAX_PAYLOAD);
        frame.setFrameMode(0xC0);
        frame.setCommand((byte) 0x55);
        final DevModeRef devModeRef = new DevModeRef();
        devModeRef.devMode.setValue(devMode);
        frame.appendByte(devModeRef.toByte());
        final DevStatus status = new DevStatus();
        status.laserOn.setValue(devMode == 1 ? 1 : 0);
        frame.appendByte(status.toByte());
        frame.appendInt(measurementId++);
        frame.appendFloat(metres);
        frame.appendFloat(0f);
        frame.appendFloat(0f);
        return frame.toBytes();
    }

    /** A Sync frame: devMode 1 with error status 0 carries a reading in metres. */
    private static byte[] syncFrame(int devMode, float metres) {
        final OutputFrame frame = new OutputFrame(OutputFrame.MAX_PAYLOAD);
        frame.setFrameMode(0xC0);
        frame.setCommand(SyncFrameFactory.COMMAND);
        frame.appendByte((byte) devMode);
        frame.appendByte((byte) 0);
        frame.appendFloat(metres);
        return frame.toBytes();
    }

    /** An empty frame acknowledging command. */
    private static byte[] ack(byte command) {
        final OutputFrame frame = new OutputFrame(0);
        frame.setFrameMode(0xC0);
        frame.setCommand(command);
        return frame.toBytes();
    }

    private byte[] mtReading() {
        return syncMode ? syncFrame(1, (float) distance) : edcFrame(1, (float) distance);
    }

    /** The frames the meter answers the app's bytes with, once they complete frames. */
    private List<byte[]> mtAnswer(byte[] data) {
        final List<byte[]> answers = new ArrayList<byte[]>();
        reader.append(data, data.length);
        while (true) {
            final InputFrame frame;
            try {
                frame = reader.next();
            } catch (IOException e) {
                // a garbled frame goes unanswered, as on the wire
                continue;
            }
            if (frame == null) {
                return answers;
            }
            final byte command = frame.getCommand();
            if (command == (byte) 0x55) {
                // EDC request: the meter reports its state
                answers.add(edcFrame(0, 0f));
            } else if (command == (byte) 0x56) {
                // remote trigger: acknowledged, then the reading
                answers.add(ack(command));
                answers.add(edcFrame(1, (float) distance));
            } else if (command == SyncFrameFactory.COMMAND) {
                syncMode = frame.getLength() > 0 && frame.readByte() == 1;
                answers.add(syncFrame(0, 0f));
            } else {
                answers.add(ack(command));
            }
        }
    }

    // ---------------------------------------------------------------- socket

    /**
     * Serves the app over a socket: fromApp is what the app writes (Robolectric: ShadowBluetoothSocket
     * getOutputStreamSink()), toApp what it reads (getInputStreamFeeder()). All writes to the app come from the
     * meter's one thread, which stays alive until detach(), as a piped stream needs its writer to.
     */
    public void attach(final InputStream fromApp, final OutputStream toApp) {
        running = true;
        thread = new Thread("SimulatedLaserMeter " + model) {
            @Override
            public void run() {
                final byte[] buffer = new byte[256];
                try {
                    while (running) {
                        byte[] out;
                        while ((out = outbox.poll()) != null) {
                            toApp.write(out);
                            toApp.flush();
                        }
                        final int available = fromApp.available();
                        if (available <= 0) {
                            Thread.sleep(10);
                            continue;
                        }
                        final int count = fromApp.read(buffer, 0, Math.min(available, buffer.length));
                        if (count <= 0) {
                            continue;
                        }
                        final byte[] data = new byte[count];
                        System.arraycopy(buffer, 0, data, 0, count);
                        received.add(data);
                        for (byte[] answer : mtAnswer(data)) {
                            toApp.write(answer);
                            toApp.flush();
                        }
                    }
                } catch (IOException e) {
                    // the app closed the socket
                } catch (InterruptedException e) {
                    // detached
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** The meter goes away (switched off): its thread ends, and the app's reads fail. */
    public void detach() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    // ---------------------------------------------------------------- GATT

    /** The meter's GATT service, for ShadowBluetoothGatt.addDiscoverableService. */
    public BluetoothGattService getService() {
        return service;
    }

    /** The characteristics the app may subscribe to, for ShadowBluetoothGatt.allowCharacteristicNotification. */
    public List<BluetoothGattCharacteristic> getNotifyingCharacteristics() {
        return Collections.unmodifiableList(notifying);
    }

    /**
     * Joins the app's GATT client: the returned callback passes everything on to appCallback and lets the
     * meter hear each characteristic write (install it with ShadowBluetoothGatt.setGattCallback).
     */
    public BluetoothGattCallback attach(BluetoothGatt gatt, final BluetoothGattCallback appCallback) {
        this.gatt = gatt;
        this.appCallback = appCallback;
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                appCallback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                appCallback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                appCallback.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                appCallback.onCharacteristicChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] value = characteristic.getValue();
                final UUID uuid = characteristic.getUuid();
                appCallback.onCharacteristicWrite(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
                    received.add(value.clone());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            written(uuid, value);
                        }
                    });
                }
            }
        };
    }

    /** The link comes up; the GATT shadow reports it to the callback and the app goes on from there. */
    public void connect() {
        gatt.connect();
    }

    /** The link drops (out of range). */
    public void disconnect() {
        gatt.disconnect();
    }

    private void written(UUID uuid, byte[] value) {
        switch (model) {
            case BOSCH_BLE:
                for (byte[] answer : mtAnswer(value)) {
                    sendValue(BOSCH_CHARACTERISTIC, answer);
                }
                break;
            case BOSCH_BLE_LEGACY:
                for (byte[] answer : mtAnswer(value)) {
                    sendValue(BOSCH_LEGACY_CHARACTERISTIC, answer);
                }
                break;
            case MILESEEY:
                if (uuid.equals(MILESEEY_COMMAND) && new String(value, StandardCharsets.US_ASCII).trim().equals("dt")) {
                    sendValue(MILESEEY_READING, mileseeyReading());
                }
                break;
            case LEICA_YETI:
                if (uuid.equals(YETI_COMMAND) && new String(value, StandardCharsets.US_ASCII).startsWith("raiseEvent")) {
                    sendValue(YETI_READING, yetiReading());
                }
                break;
            default:
                // takes no commands
                break;
        }
    }

    private byte[] mileseeyReading() {
        return String.format(Locale.ROOT, "%.3fm\r\n", distance).getBytes(StandardCharsets.US_ASCII);
    }

    private byte[] yetiReading() {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((float) distance).array();
    }

    private void post(final UUID uuid, final byte[] value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendValue(uuid, value);
            }
        });
    }

    /** Sets the characteristic's value and tells the app it changed, as a notification or indication does. */
    private void sendValue(UUID uuid, byte[] value) {
        if (appCallback == null) {
            return;
        }
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        characteristic.setValue(value);
        appCallback.onCharacteristicChanged(gatt, characteristic);
    }
}
