/*
 * Shows a dialog listing nearby Bluetooth devices that have at least one protocol entry and hands
 * the chosen device to a DeviceSelectionListener. show builds the dialog and starts scanning: a
 * Bluetooth LE scan runs first when the platform supports it, and after 6000 ms, or straight away
 * without LE, classic discovery takes over, with results from both feeding the same list adapter.
 * The scanning flag is shared state: the receiver, the scan callback path and the timer check it,
 * and dismiss clears it before stopping scans, unregistering the receiver and closing the dialog.
 * Protocol entries come from DeviceType, either forced by a saved preference or derived from each
 * device's name and scan record.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import app.helpers.DebugLog;
import app.math.MathUtil;
import app.math.PurchaseManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.wA.dDVrUfjwNbNFWt;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ml.planik.android.R;

import java.util.ArrayList;
import java.util.List;

import k4.ii.ktWQQAMjKgCdHT;

import app.constants4.nwKaIMrnhGmS;

/**
 * Dialog which displays available bluetooth devices; allows user to connect to them.
 */
public class DevicesDialog {
    /**
     * Created on each show call; dismiss closes it if it is still showing.
     */
    private AlertDialog dialog;
    /** Adapter used to show a list of bluetooth devices */
    private final DeviceListAdapter adapter;
    /** Flag to determine if scanning is currently running */
    private boolean scanning = false;
    /** Notified when the user selects a device */
    private final BluetoothService.DeviceSelectionListener connectListener;
    private final Activity activity;
    /**
     * Read once from the bluetoothProtocol preference; when it yields null each found device gets
     * entries from DeviceType.addEntries, otherwise every device gets one entry with this type.
     */
    private final DeviceType protocol;
    /** Receives bluetooth events */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Events after scanning stops are dropped, so a late result cannot add to the list after
        // dismiss.
        public void onReceive(Context context, Intent intent) {
            if (!scanning) {
                // ignore
                return;
            }
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) return;
                // Classic discovery gives no scan record, so entries here depend only on the
                // device name or the saved protocol.
                FoundDevice item = new FoundDevice(device, null, protocol);
                if (item.isSupported()) {
                    adapter.addDevice(item);
                    log.append("Detected supported BT21 device: ", device.getName());
                }
            } else if (nwKaIMrnhGmS.YjPKXMFpg.equals(action)) {
                // For the action held in that constant, scanning ends and the progress bar is
                // hidden, so the LE timer will not start classic discovery afterwards.
                scanning = false;
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Lets dismiss unregister the receiver only if startScan registered it.
     */
    private boolean receiverRegistered;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    /**
     * Runs the delayed switch from the LE scan to classic discovery; dismiss removes its pending
     * callbacks.
     */
    private final Handler handler = new Handler();
    private ProgressBar progressBar;
    private final DebugLog log;

    /**
     * Only reads settings; nothing is scanned until show.
     */
    public DevicesDialog(Activity a, BluetoothService.DeviceSelectionListener connectListener) {
        activity = a;
        adapter = new DeviceListAdapter();
        this.connectListener = connectListener;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(a);
        protocol = DeviceType.fromName(preferences.getString("bluetoothProtocol", null));
        log = new DebugLog(a, PurchaseManager.Product.BLUETOOTH_DEBUG, "DevicesDialog: ");
    }

    private void startScan() {
        log.append("DevicesDialog.start()");
        // Set before registering, so a dismiss at any later point unregisters the receiver.
        receiverRegistered = true;
        // Register the BroadcastReceiver for ACTION_FOUND
        activity.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        activity.registerReceiver(receiver,
                new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Must be true before any discovery starts, since startClassicDiscovery and the receiver
        // return at once while it is false.
        scanning = true;

        if (BluetoothUtils.hasBleFeature(activity)) {
            log.append("LE is supported\nProtocol: ", protocol);
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (result == null) return;
                    BluetoothDevice device = result.getDevice();
                    ScanRecord scanRecord = result.getScanRecord();
                    // Unlike classic results, LE results carry the scan record, so entries can
                    // come from advertisement data.
                    final FoundDevice item = new FoundDevice(device, scanRecord, protocol);
                    if (item.isSupported()) {
                        final byte[] data = scanRecord == null ? null : scanRecord.getBytes();
                        // Without scan record bytes a fixed text is logged; otherwise the raw
                        // bytes are logged as a String.
                        final String scanRecordString = data == null ? dDVrUfjwNbNFWt.yheiVnWnsZ : new String(data);
                        log.append("Found LE device: ", item.getDisplayName(), ". ScanRecord: ", scanRecordString);
                        // The adapter's list change and notifyDataSetChanged are run on the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addDevice(item);
                            }
                        });
                    }
                }
            };
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getBluetoothLeScanner can return null, for example when Bluetooth is off; then
            // classic discovery starts at once.
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(scanCallback);
                // After 6000 ms the LE scan is stopped if the adapter is still on, with errors
                // from stopScan swallowed, and classic discovery starts if the dialog has not been
                // dismissed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothAdapter.isEnabled()) {
                            try {
                                scanner.stopScan(scanCallback);
                            } catch (Exception ignored) {
                                // ignore
                            }
                        }
                        // still scanning? Start BT21 scan
                        if (scanning) {
                            startClassicDiscovery();
                        }
                    }
                }, 6000);
            } else {
                startClassicDiscovery();
            }
        } else {
            startClassicDiscovery();
        }
    }

    /**
     * Does nothing once scanning has ended or the adapter is off; a discovery already running is
     * cancelled and started again.
     */
    private void startClassicDiscovery() {
        if (!scanning) return;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) return;
        if (bluetoothAdapter.isDiscovering()) {
            // Bluetooth is already in discovery mode, we cancel to restart it again
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
        log.append("Starting BT21 scan");
    }

    public void show() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        final View dialogView = layoutInflater.inflate(R.layout.select_device, null);
        // The list is emptied on every show, so devices from an earlier dialog do not carry over.
        adapter.clearDevices();
        progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
        // Hidden again when the receiver sees the end action.
        progressBar.setVisibility(View.VISIBLE);
        ListView list = (ListView) dialogView.findViewById(R.id.list);
        list.setAdapter(adapter);
        // Both the Cancel button and cancelling the dialog end scanning through dismiss.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.bluetooth_device_selection)
                .setView(dialogView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevicesDialog.this.dismiss(true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DevicesDialog.this.dismiss(true);
                    }
                })
                .show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Fetch device item based on the position
                DevicesDialog.this.dismiss(false);
                // Scanning is stopped and the dialog closed before the listener gets the device
                // and all of its protocol entries.
                FoundDevice device = (FoundDevice) adapter.devices.get(pos);
                connectListener.onDeviceSelected(device.device, device.protocolEntries);
            }
        });
        // Scanning starts only after the dialog and list exist, so every result has a list to go
        // to.
        startScan();
    }

    /**
     * Can be called more than once: the registration flag and the isShowing check keep a second
     * call from unregistering or dismissing again.
     */
    public void dismiss(boolean hide) {
        log.flush();
        if (receiverRegistered) {
            activity.unregisterReceiver(receiver);
        }
        receiverRegistered = false;
        // Cleared before stopping, so the broadcast receiver does nothing further; the pending
        // 6000 ms timer is removed.
        scanning = false;
        handler.removeCallbacksAndMessages(null);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            return;
        }
        // The LE scan is stopped only if it was started and the adapter is still enabled;
        // exceptions from stopScan are ignored.
        if (scanner != null && scanCallback != null && bluetoothAdapter.isEnabled()) {
            try {
                scanner.stopScan(scanCallback);
            } catch (Exception ignored) {
                // ignore
            }
        }
        if (bluetoothAdapter.isDiscovering()) {
            // Bluetooth is in discovery mode, we cancel to let it speeds up a bit
            bluetoothAdapter.cancelDiscovery();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** ListAdapter used to show a list of bluetooth devices */
    private class DeviceListAdapter extends BaseAdapter {
        /** List of devices found in scans */
        private final List devices = new ArrayList<>(5);

        /** Add a device to the list, avoiding duplicates */
        private void addDevice(FoundDevice device) {
            // A device counts as already listed only when it is the same BluetoothDevice with the
            // same display name ignoring case; the same device found again under another name is
            // added as a second row.
            for (Object o : devices) {
                FoundDevice existingDevice = (FoundDevice) o;
                if (existingDevice.device.equals(device.device) &&
                        existingDevice.getDisplayName().equalsIgnoreCase(device.getDisplayName())) {
                    return;
                }
            }
            devices.add(device);
            notifyDataSetChanged();
        }

        private void clearDevices() {
            devices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view passed back by the list is reused, and its text is replaced each time.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            ((TextView) convertView).setText(
                    ((FoundDevice) devices.get(position)).getDisplayName());
            return convertView;
        }
    }

    private static class FoundDevice {
        private final BluetoothDevice device;
        /**
         * Holds DeviceType.ProtocolEntry objects; empty means the device is unsupported and is
         * never listed.
         */
        private final List protocolEntries = new ArrayList();

        FoundDevice(BluetoothDevice device, ScanRecord scanRecord, DeviceType protocol) {
            this.device = device;
            // With no saved protocol, DeviceType.addEntries decides from the name and scan record
            // and may add no entries.
            if (protocol == null) {
                DeviceType.addEntries(protocolEntries, device.getName(), scanRecord);
            } else {
                // A saved protocol always yields exactly one entry, so every found device is
                // supported whatever its name.
                protocolEntries.add(new DeviceType.ProtocolEntry(protocol, device.getName()));
            }
        }

        /**
         * Uses the first entry's name, so it must only be called on a supported device; a blank
         * name is shown as a fixed fallback text.
         */
        String getDisplayName() {
            final DeviceType.ProtocolEntry firstEntry = (DeviceType.ProtocolEntry) protocolEntries.get(0);
            String name = firstEntry.name;
            return MathUtil.isBlank(name) ? ktWQQAMjKgCdHT.LKSYK : name;
        }

        boolean isSupported() {
            return !protocolEntries.isEmpty();
        }
    }
}
