/*
 * Connects to a classic Bluetooth device over an RFCOMM socket and runs the measurement protocol
 * on it, and also provides MtProtocolListener, the protocol handler that BoschBleConnection uses
 * too. The constructor starts SocketConnectThread, which opens the socket, creates an
 * MtProtocolListener with a new MtProtocolImpl and reports onConnected; the protocol then reads
 * and writes through read2 and write2 on the socket streams. MtProtocolListener sends an initial
 * sync or EDC message, skips the first reply and turns later measurement replies into
 * listener.onMeasurement calls. disconnect closes the handler and the socket, then reports
 * onClosed.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import Q0.CkE.ltTlNd;

import app.devices.DeviceNames;
import app.events.FatalErrorEvent;
import app.events.ReceiveEvent;
import app.events.TimeoutEvent;
import app.helpers.DebugLog;
import app.protocol.MtProtocol;
import app.protocol.ProtocolConnection;
import app.timer.MtProtocolImpl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.bosch.mtprotocol.glm100C.message.edc.EDCInputMessage;
import com.bosch.mtprotocol.glm100C.message.edc.EDCOutputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.SyncInputMessage;
import com.bosch.mtprotocol.glm100C.message.sync.SyncOutputMessage;
import com.ml.planik.android.R;

import core.Message;

import java.io.IOException;
import java.util.UUID;

public class BoschGlmSocketConnection extends ConnectionBase implements ProtocolConnection {

    private final boolean reportFailures;
    private final ConnectionListener listener;
    private final boolean sendInitMessages;
    private final SocketConnectThread connectThread;
    /**
     * Written by the connect thread and read by isConnected and closeSocket; null until the socket
     * is connected.
     */
    private MtProtocolListener protocolHandler;

    /**
     * Turns protocol events into listener calls for the connection that created it; it registers
     * with the protocol object and destroys it in close.
     */
    static public class MtProtocolListener implements MtProtocol.Listener {
        private final MtProtocol protocol;
        private final ConnectionListener listener;
        private final ConnectionBase connection;
        /**
         * Set until the first event arrives, so the reply to the initial message is not reported
         * as a measurement.
         */
        private boolean awaitingSyncReply;
        private final DebugLog log;

        MtProtocolListener(ProtocolConnection connection, MtProtocol protocol, final String name, ConnectionListener listener, boolean sendInitMessages, DebugLog log) {
            // Works only with ProtocolConnection objects that are also ConnectionBase subclasses;
            // any other raises ClassCastException here.
            this.connection = (ConnectionBase) connection;
            this.protocol = protocol;
            this.listener = listener;
            this.log = log;
            // The listener, timeout and connection are set before the first send, so the reply or
            // a timeout reaches onMessage.
            protocol.addListener(this);
            protocol.setTimeout(5000);
            protocol.setConnection(connection);
            awaitingSyncReply = true;
            // A name that uses sync gets a sync message in mode 1; otherwise an EDC message with
            // flags 1 and code 0 goes out when the caller asks for it or the name uses EDC, and
            // with neither nothing is sent.
            if (DeviceNames.usesSync(name)) {
                SyncOutputMessage message = new SyncOutputMessage();
                message.setMode(1);
                protocol.send(message);
            } else if (sendInitMessages || DeviceNames.usesEdc(name)) {
                EDCOutputMessage message = new EDCOutputMessage();
                message.setFlags(1);
                message.setCode(0);
                protocol.send(message);
            }
        }

        @Override
        public void onMessage(MtProtocol.Event event) {
            if (event instanceof FatalErrorEvent) {
                if (log != null) {
                    log.append("ProtocolFatalError: ", event);
                    log.flush();
                }
                // A fatal error resets the protocol and is not passed to the listener.
                protocol.reset();
            } else if (event instanceof ReceiveEvent) {
                if (log != null) {
                    log.append("MtProtocolReceiveMessageEvent: ", event);
                    log.flush();
                }
                Message message = ((ReceiveEvent) event).getMessage();
                if (message instanceof SyncInputMessage) {
                    // Both reply types end the wait for the init reply the same way, so whichever
                    // type arrives first is dropped.
                    if (awaitingSyncReply) {
                        // skip response from first message
                        awaitingSyncReply = false;
                        return;
                    }
                    SyncInputMessage syncInputMessage = (SyncInputMessage) message;
                    // Only replies in device mode 1 with error status 0 count; a nonzero result is
                    // scaled by 100, so 1.5 is reported as 150, and a result of exactly 0 is
                    // ignored.
                    if (syncInputMessage.getDevMode() == 1 && syncInputMessage.getErrStatus() == 0) {
                        if (log != null) {
                            log.append("SyncInputMessage: ", syncInputMessage.getResult());
                            log.flush();
                        }
                        if (syncInputMessage.getResult() != 0.0f) {
                            listener.onMeasurement(syncInputMessage.getResult() * 100);
                        }
                    }
                } else if (message instanceof EDCInputMessage) {
                    if (awaitingSyncReply) {
                        // skip response from first message
                        awaitingSyncReply = false;
                        return;
                    }
                    EDCInputMessage edcInputMessage = (EDCInputMessage) message;
                    // EDC replies are checked only for device mode 1, with no error status test;
                    // the same zero rule and scaling by 100 apply.
                    if (edcInputMessage.getDevMode() == 1) {
                        if (log != null) {
                            log.append(ltTlNd.ZTWRqEbBpOAC, edcInputMessage.getResult());
                            log.flush();
                        }
                        if (edcInputMessage.getResult() != 0.0f) {
                            listener.onMeasurement(edcInputMessage.getResult() * 100);
                        }
                    }
                } else {
                    if (log != null) {
                        log.append("UknownMessage: ", event);
                        log.flush();
                    }
                }
            } else if (event instanceof TimeoutEvent) {
                if (log != null) {
                    log.append("MtProtocolRequestTimeoutEvent: ", event);
                    log.flush();
                }
                // A timeout is reported as an error, but the connection stays open.
                listener.onError(connection, R.string.error);
            }
            // Any event ends the wait, so if an unknown message, a fatal error or a timeout comes
            // first, the next sync or EDC reply is treated as a measurement.
            awaitingSyncReply = false;
        }

        /**
         * Unregisters before destroying, so no further events reach this listener.
         */
        public void close() {
            protocol.removeListener(this);
            protocol.destroy();
        }
    }

    BoschGlmSocketConnection(BluetoothDevice device, String name, ConnectionListener listener, boolean reportFailures) {
        // Without the extra flag no EDC init is forced; the device name alone decides.
        this(device, name, listener, reportFailures, false);
    }

    BoschGlmSocketConnection(BluetoothDevice device, String name, ConnectionListener listener,
                             boolean reportFailures, boolean sendInitMessages) {
        super(name);
        this.reportFailures = reportFailures;
        this.listener = listener;
        this.sendInitMessages = sendInitMessages;
        // The thread starts from the constructor at minimum priority, so connecting happens in the
        // background and results come only through the listener.
        this.connectThread = new SocketConnectThread(device);
        connectThread.setPriority(Thread.MIN_PRIORITY);
        connectThread.start();
    }

    /**
     * Closes the protocol handler and socket, then tells the listener; onClosed is called even if
     * the socket never connected.
     */
    @Override
    public void disconnect() {
        connectThread.closeSocket();
        listener.onClosed(this);
    }

    @Override
    public void closeConnection() {
        this.disconnect();
    }

    @Override
    public boolean isConnected() {
        return protocolHandler != null;
    }

    @Override
    public int read2(byte[] bytes) throws IOException {
        // With no socket this returns 0 at once; otherwise it reads from the socket input stream,
        // which can block until data arrives.
        return connectThread.socket == null ? 0 : connectThread.socket.getInputStream().read(bytes);
    }

    @Override
    public void write2(byte[] bytes) throws IOException {
        // Bytes are dropped when no socket was created.
        if (connectThread.socket != null) connectThread.socket.getOutputStream().write(bytes);
    }

    @Override
    DeviceType deviceType() {
        return DeviceType.BOSCH_GLM;
    }

    @Override
    public boolean startMeasurement() {
        return false;
    }

    private class SocketConnectThread extends Thread {
        /**
         * Stays null when socket creation fails; run then reports an error and stops.
         */
        private BluetoothSocket socket;
        private final BluetoothDevice device;

        private SocketConnectThread(BluetoothDevice device) {
            this.device = device;

            try {
                // The standard Serial Port Profile UUID, used with an insecure RFCOMM socket.
                this.socket = device.createInsecureRfcommSocketToServiceRecord(
                        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The handler is closed before the socket, so the protocol is destroyed before its
         * connection goes away.
         */
        private void closeSocket() {
            if (protocolHandler != null) {
                protocolHandler.close();
            }
            protocolHandler = null;
            // close socket, which also kills input/output streams
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            if (socket == null) {
                listener.onError(BoschGlmSocketConnection.this, R.string.error);
                return;
            }

            try {
                // An unpaired device produces an error message, yet the connection attempt still
                // goes ahead.
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    listener.onError(BoschGlmSocketConnection.this, R.string.bluetooth_not_paired);
                }
                // connect blocks this thread until it succeeds or throws.
                socket.connect();
            } catch (IOException connectException) {
                // The error and onDisconnected reach the listener only when reportFailures is set;
                // the socket is closed either way and no handler is created.
                if (reportFailures) {
                    listener.onError(BoschGlmSocketConnection.this, R.string.bluetooth_connect_failed);
                    listener.onDisconnected(BoschGlmSocketConnection.this);
                }
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                return;
            }
            // A null log is passed, so the handler writes no debug log for socket connections.
            protocolHandler = new MtProtocolListener(BoschGlmSocketConnection.this, new MtProtocolImpl(), BoschGlmSocketConnection.this.getAddress(), listener, sendInitMessages,
                    null);
            // reportFailures is passed to the listener unchanged.
            listener.onConnected(BoschGlmSocketConnection.this, BoschGlmSocketConnection.this.getAddress(), reportFailures);
        }
    }

    /**
     * If the device should use this connection, return the name, otherwise null.
     */
    static String validDeviceName(String deviceName) {
        // Accepts names that isBoschName accepts only when they are neither BLE nor BLE variant
        // names; for example a name that passes both isBoschName and isBleName gives null.
        return DeviceNames.isBoschName(deviceName)
                && !DeviceNames.isBleName(deviceName)
                && !DeviceNames.isBleVariantName(deviceName)
                ? deviceName : null;
    }

}
