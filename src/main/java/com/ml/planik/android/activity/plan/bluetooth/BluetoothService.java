package com.ml.planik.android.activity.plan.bluetooth;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.ml.planik.android.activity.plan.PlanIntentHelper;
import pl.planmieszkania.android.R;

/**
 * Keeps at most one live connection in currentConnection while further attempts wait in
 * pendingConnections. All UI work is posted to handler, which runs on the main looper.
 */
public class BluetoothService extends Service {

    public static final IntentFilter broadcastFilter = new IntentFilter("bluetoothBroadcast");
    /**
     * An attempt is added by connect(). It leaves this list when its listener reports
     * reconnect-needed, stopped or error, or when disconnectAll() runs.
     */
    private final List<Connection> pendingConnections = new ArrayList<Connection>();
    private boolean connected;
    private PlanIntentHelper planInfo;
    public class LocalBinder extends Binder {
        public void connect(BluetoothDevice device) {
            // Pending attempts are dropped first, so earlier automatic attempts cannot take over
            // after the user's choice.
            disconnectAll();
            BluetoothService.this.connect(device, true);
        }

        public void disconnect() {
            if (currentConnection != null) {
                currentConnection.disconnect();
            }
            connected = false;
        }

        public boolean isConnected() {
            return BluetoothService.this.isConnected();
        }
    }

    private final ServiceHandler handler = new ServiceHandler(this);
    /**
     * Starts as a no-op placeholder, so disconnect() can be called before any device has
     * connected.
     */
    private Connection currentConnection = new Connection() {
        @Override
        public void disconnect() {
            // noop
        }
    };

    final Connection.Listener connectionListener = new Connection.Listener() {

        public void onLevelChanged(final double value) {
            final long time = System.currentTimeMillis();
            // forward a changed value at once, a repeated one at most every 200 ms
            if (value != lastLevel || time - lastLevelTime > 200) {
                // Only forwarded readings reset the timer. The same value at 0, 150 and 250 ms is
                // sent at 0 and at 250 ms.
                lastLevel = value;
                lastLevelTime = time;
                handler.obtainMessage(5, value).sendToTarget();
            }
        }

        public void onReconnectNeeded(Connection connection,
                                      int systemMessageDetail, int systemMessageId, int userActionId, BluetoothDevice device) {
            handler.obtainMessage(3, 0, 0, new BluetoothPermissions.ConnectionNotice(
                    systemMessageId, R.string.bt_leica_reconnect, userActionId, systemMessageDetail, ConnectionActions.forDevice(device))).sendToTarget();
            // Only the active connection clears the connected state. A failing pending attempt
            // leaves it unchanged.
            if (currentConnection == connection) {
                connected = false;
            }
            pendingConnections.remove(connection);
        }

        public void onOpenSettings(Connection connection) {
            handler.obtainMessage(6).sendToTarget();
        }

        @Override
        public void onStopped(Connection connection) {
            handler.obtainMessage(2, 1, 0, null).sendToTarget();
            if (currentConnection == connection) {
                connected = false;
            }
            pendingConnections.remove(connection);
        }

        public void onError(Connection connection, int userMessageId) {
            handler.obtainMessage(4, userMessageId, 0).sendToTarget();
            if (currentConnection == connection) {
                connected = false;
            }
            pendingConnections.remove(connection);
        }

        @Override
        public void onConnected(Connection connection, String name, boolean interactive) {
            // When already connected, an interactive connection replaces the current one. A
            // non-interactive one is closed and ignored, so the first automatic connection to
            // succeed wins.
            if (connected) {
                if (interactive) {
                    currentConnection.disconnect();
                } else {
                    connection.disconnect();
                    return;
                }
            }
            currentConnection = connection;
            connected = true;
            handler.obtainMessage(1, 0, 0, name).sendToTarget();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connectFromIntent(intent);
        // 1 is START_STICKY. After killing the service, the system restarts it with a null intent,
        // which connectFromIntent() accepts.
        return 1;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    private void connectFromIntent(Intent intent) {
        planInfo = PlanIntentHelper.fromIntent(intent, null);
        // A "device" extra means an explicit choice. Without it, every permitted bonded device is
        // tried automatically.
        final BluetoothDevice device = intent != null ? (BluetoothDevice) intent.getParcelableExtra("device") : null;
        if (device != null) {
            disconnectAll();
            connect(device, true);
        } else {
            connectBondedDevices();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentConnection != null) {
            currentConnection.disconnect();
        }
        connected = false;
        Log.d("Plan", "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public boolean isConnected() {
        return connected;
    }

    private void showNotification(Notification notification) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(99, notification);
        }
    }

    private void disconnectAll() {
        // The loop iterates a copy, so it stays valid if a disconnect callback removes the entry
        // from pendingConnections.
        for (Connection connection: new ArrayList<Connection>(pendingConnections)) {
            connection.disconnect();
        }
        pendingConnections.clear();
    }

    private void connectBondedDevices() {
        // No automatic attempt is made while a device is connected.
        if (isConnected()) {
            return;
        }

        disconnectAll();
        connected = false;
        if (!BluetoothPermissions.hasPermissions(BluetoothService.this)) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            // Each permitted bonded device gets its own attempt, and onConnected() decides which
            // one stays.
            for (BluetoothDevice device: adapter.getBondedDevices()) {
                if (device == null) {
                    continue;
                }
                if (BluetoothPermissions.isAllowed(device, null)) {
                    connect(device, false);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    void connect(BluetoothDevice device, boolean manual) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // An ongoing discovery slows down connection attempts, so it is cancelled first.
            adapter.cancelDiscovery();
        }

        boolean classic = false;
        boolean le = false;

        // getType() exists from API 18. Older systems treat every device as classic.
        if (Build.VERSION.SDK_INT >= 18) {
            switch (device.getType()) {
                case BluetoothDevice.DEVICE_TYPE_LE:
                    le = true;
                    break;
                case BluetoothDevice.DEVICE_TYPE_DUAL:
                    classic = true;
                    le = true;
                    break;
                default:
                    // classic and unknown types
                    classic = true;
            }
        } else {
            classic = true;
        }
        boolean service = BluetoothPermissions.isServiceEnabled(this);
        // an LE-only device is skipped unless the service is enabled
        if (!service && le && !classic) {
            return;
        }

        Connection con = null;

        // The order of these checks decides the connection type: a known profile first, then LE
        // through the service, then the device name, else a generic connection.
        if (ProfileConnection.findProfile(device) != null) {
            con = new ProfileConnection(device, connectionListener, manual);
        } else if (le && service) {
            con = new ServiceDeviceConnection(device, this, connectionListener, manual);
        } else if ("iLDM-150".equalsIgnoreCase(device.getName())) {
            con = new NamedDeviceConnection(device, connectionListener, manual);
        } else {
            con = new GenericConnection(device, connectionListener, manual);
        }
        pendingConnections.add(con);
    }

    /**
     * Static, so the throttle state is shared by every instance of the service in the process.
     */
    private static double lastLevel;
    private static long lastLevelTime;

    private static class ServiceHandler extends Handler {

        private final WeakReference<BluetoothService> serviceRef;

        ServiceHandler(BluetoothService service) {
            // The main looper makes toasts, notifications and activity starts run on the UI
            // thread. The weak reference lets the service be collected while messages are still
            // queued.
            super(Looper.getMainLooper());
            this.serviceRef = new WeakReference<BluetoothService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // Message codes: 1 connected (name in obj), 2 stopped, 3 connection notice, 4 error
            // text, 5 level reading, 6 open Bluetooth settings.
            switch (msg.what) {
                case 1:
                    String name = (String) msg.obj;
                    Notification notification = BluetoothPermissions.ConnectionNotice.create(service, service.planInfo,
                            R.string.bt_leica_connected, R.string.bt_leica_connected_with,
                            0, name, R.drawable.ic_stat_device_access_bluetooth_connected, ConnectionActions.defaultAction());
                    // Notification id 99 is also used by showNotification(), so a later notice
                    // replaces this one.
                    service.startForeground(99, notification);
                    Toast.makeText(service, "Connected to " + name, Toast.LENGTH_SHORT).show();
                    BluetoothPermissions.markConnected(service);
                    Intent intent = new Intent(broadcastFilter.getAction(0));
                    intent.putExtra("connected", name);
                    LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
                    break;
                case 3:
                    service.stopForeground(true);
                    BluetoothPermissions.ConnectionNotice notice = (BluetoothPermissions.ConnectionNotice) msg.obj;
                    // Reconnect prompts appear only when reconnecting is allowed. Notices with
                    // other actions are always shown.
                    if (notice.action.type != ConnectionActions.ActionType.RECONNECT || BluetoothPermissions.isReconnectAllowed()) {
                        service.showNotification(notice.build(service, service.planInfo));
                    }
                    break;
                case 2:
                    service.stopForeground(true);
                    break;
                case 4:
                    // arg1 carries a string resource id. A zero arg1 falls back to text in obj,
                    // and a message with neither shows nothing.
                    if (msg.arg1 != 0) {
                        Toast.makeText(service, msg.arg1, Toast.LENGTH_SHORT).show();
                    } else {
                        if (msg.obj != null) {
                            Toast.makeText(service, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 5:
                    Intent intent2 = new Intent(broadcastFilter.getAction(0));
                    // Readings share the action used by the connected broadcast, so receivers must
                    // tell the two apart by their extras.
                    intent2.putExtra("value", (Double) msg.obj);
                    LocalBroadcastManager.getInstance(service).sendBroadcast(intent2);
                    break;
                case 6:
                    Intent settingsIntent = new Intent();
                    // A service context can start an activity only in a new task.
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingsIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                    service.startActivity(settingsIntent);
                    break;
                default:
                    break;
            }
        }
    }
}
