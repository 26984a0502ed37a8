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
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.project.source.ActivityHost;
import pl.planmieszkania.android.R;

/**
 * Keeps at most one live connection in currentConnection while further attempts wait in
 * pendingConnections. All UI work is posted to handler, which runs on the main looper.
 */
public class BluetoothService extends Service implements ConnectionBase.ConnectionListener {

    public static final IntentFilter broadcastFilter = new IntentFilter("bluetoothBroadcast");

    /**
     * Told which device the user picked (DevicesDialog) and the protocols its name matched, in the
     * order of DeviceType.
     */
    public interface DeviceSelectionListener {
        void onDeviceSelected(BluetoothDevice device, List<DeviceType.ProtocolEntry> protocols);
    }

    /**
     * An attempt is added by connect(). It leaves this list when its listener reports
     * a failure, closed, disconnected or (while not current) an error, or when disconnectAll() runs.
     */
    private final List<ConnectionBase> pendingConnections = new ArrayList<ConnectionBase>();
    private boolean connected;
    private ActivityHost planInfo;
    /**
     * The binder is the DeviceSelectionListener to hand to DevicesDialog: the device the user picks
     * gets connected.
     */
    public class LocalBinder extends Binder implements DeviceSelectionListener {
        @Override
        public void onDeviceSelected(BluetoothDevice device, List<DeviceType.ProtocolEntry> protocols) {
            // Pending attempts are dropped first, so earlier automatic attempts cannot take over
            // after the user's choice.
            disconnectAll();
            BluetoothService.this.connect(device, protocols, true);
        }

        /**
         * Asks the connected meter to measure; false when none is connected or it measures only on
         * its own button. The reading arrives as the broadcast.
         */
        public boolean startMeasurement() {
            return connected && currentConnection.startMeasurement();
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
    private ConnectionBase currentConnection = new ConnectionBase(null) {
        @Override
        void disconnect() {
            // noop
        }

        @Override
        boolean startMeasurement() {
            return false;
        }

        @Override
        DeviceType deviceType() {
            return null;
        }
    };

    @Override
    public void onMeasurement(final double value) {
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

    /**
     * The link failed or was lost: a notification offers to reconnect (opening the editor with the
     * device and its protocol), or the Bluetooth settings when the device has to be paired there.
     */
    @Override
    public void onFailure(ConnectionBase connection, int iconResource, int titleResource, int textResource,
                          BluetoothDevice device) {
        final NotificationTarget target;
        if (device == null) {
            target = NotificationTarget.NONE;
        } else if (textResource == R.string.bluetooth_err_connect_pair) {
            target = new NotificationTarget(NotificationTarget.Action.BLUETOOTH, device, null, null);
        } else {
            final DeviceType type = connection.deviceType();
            target = new NotificationTarget(NotificationTarget.Action.RECONNECT, device, connection.getAddress(),
                    type == null ? null : type.name());
        }
        handler.obtainMessage(3, 0, 0, new BluetoothUtils.NotificationBuilder(
                titleResource, R.string.bt_leica_reconnect, textResource, iconResource, target)).sendToTarget();
        // Only the active connection clears the connected state. A failing pending attempt
        // leaves it unchanged.
        if (currentConnection == connection) {
            connected = false;
        }
        pendingConnections.remove(connection);
    }

    @Override
    public void onClosed(ConnectionBase connection) {
        stopped(connection);
    }

    @Override
    public void onDisconnected(ConnectionBase connection) {
        stopped(connection);
    }

    private void stopped(ConnectionBase connection) {
        if (currentConnection == connection) {
            handler.obtainMessage(2, 1, 0, null).sendToTarget();
            connected = false;
        }
        pendingConnections.remove(connection);
    }

    /**
     * Shown as a toast. An attempt that reports an error has failed; the current connection reports
     * passing errors (a request timed out) and stays.
     */
    @Override
    public void onError(ConnectionBase connection, int userMessageId) {
        handler.obtainMessage(4, userMessageId, 0).sendToTarget();
        if (currentConnection != connection) {
            pendingConnections.remove(connection);
        }
    }

    @Override
    public void onConnected(ConnectionBase connection, String name, boolean interactive) {
        // When already connected, an interactive connection replaces the current one. A
        // non-interactive one is closed and ignored, so the first automatic connection to
        // succeed wins.
        if (connected && currentConnection != connection) {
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

    @Override
    public void onCreate() {
        super.onCreate();
        // Until a start command names the plan, notifications open the editor without one.
        planInfo = ActivityHost.fromIntent(null, null);
    }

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
        planInfo = ActivityHost.fromIntent(intent, null);
        // A "device" extra means an explicit choice (a reconnect notification also names the
        // protocol). Without it, every bonded meter is tried automatically.
        final BluetoothDevice device = intent != null ? (BluetoothDevice) intent.getParcelableExtra("device") : null;
        if (device != null) {
            disconnectAll();
            final DeviceType protocol = DeviceType.fromName(intent.getStringExtra("protocol"));
            final String name = intent.getStringExtra("name");
            connect(device, protocols(name != null ? name : device.getName(), protocol), true);
        } else {
            connectBondedDevices();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnectAll();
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
        for (ConnectionBase connection: new ArrayList<ConnectionBase>(pendingConnections)) {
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
        // Only once a meter has been in use, and with the permission to connect.
        if (!BluetoothPermissions.wasConnected(this) || !BluetoothUtils.hasBluetoothPermission(this)) {
            return;
        }
        final DeviceType protocol = DeviceType.fromName(
                PreferenceManager.getDefaultSharedPreferences(this).getString("bluetoothProtocol", null));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            // Each bonded meter gets its own attempt, and onConnected() decides which one stays.
            for (BluetoothDevice device: adapter.getBondedDevices()) {
                if (device == null) {
                    continue;
                }
                final List<DeviceType.ProtocolEntry> protocols = protocols(device.getName(), protocol);
                if (!protocols.isEmpty()) {
                    connect(device, protocols, false);
                }
            }
        }
    }

    /**
     * The protocols of a device: the one given (saved in the settings or named by a notification),
     * else those its name matches.
     */
    private static List<DeviceType.ProtocolEntry> protocols(String name, DeviceType protocol) {
        final List<DeviceType.ProtocolEntry> protocols = new ArrayList<DeviceType.ProtocolEntry>();
        if (protocol != null) {
            protocols.add(new DeviceType.ProtocolEntry(protocol, name));
        } else {
            DeviceType.addEntries(protocols, name, null);
        }
        return protocols;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    void connect(BluetoothDevice device, List<DeviceType.ProtocolEntry> protocols, boolean manual) {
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
        boolean service = BluetoothUtils.hasBleFeature(this);
        // an LE-only device is skipped unless the hardware has LE
        if (!service && le && !classic) {
            return;
        }

        // The first protocol the device's transport carries decides the connection type; when
        // none does, the first protocol is tried.
        DeviceType.ProtocolEntry entry = null;
        for (DeviceType.ProtocolEntry candidate : protocols) {
            if (candidate.type.isClassic() ? classic : le && service) {
                entry = candidate;
                break;
            }
        }
        if (entry == null && !protocols.isEmpty()) {
            entry = protocols.get(0);
        }
        if (entry == null) {
            return;
        }

        ConnectionBase con;
        try {
            con = entry.type.connect(device, entry.name, this, this, manual);
        } catch (LinkageError e) {
            // the kind's class can't be loaded (blank UUID literals)
            handler.obtainMessage(4, R.string.bluetooth_err_connect, 0).sendToTarget();
            return;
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
            // text, 5 level reading.
            switch (msg.what) {
                case 1:
                    String name = (String) msg.obj;
                    Notification notification = BluetoothUtils.NotificationBuilder.buildNotification(service, service.planInfo,
                            R.string.bt_leica_connected, R.string.bt_leica_connected_with,
                            0, name, R.drawable.ic_stat_device_access_bluetooth_connected, NotificationTarget.NONE);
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
                    BluetoothUtils.NotificationBuilder notice = (BluetoothUtils.NotificationBuilder) msg.obj;
                    service.showNotification(notice.buildNotification(service, service.planInfo));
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
                    BluetoothUtils.playNotificationRingtone(service);
                    break;
                default:
                    break;
            }
        }
    }
}
