/*
 * Reuses the BoschBleConnection connection flow for devices matched through their advertisement
 * data, with another service, characteristic and descriptor UUID, notifications instead of
 * indications, and a forced EDC init message. Its matcher only picks devices whose name
 * BoschBleConnection.matchDeviceName would not accept on the isBoschName test, and it gives no
 * remote trigger.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import app.devices.AdvertisementData;
import app.devices.DeviceNames;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.util.SparseArray;

import java.util.UUID;

public class BoschBleLegacyConnection extends BoschBleConnection {
    private static final UUID SERVICE_UUID2 = UUID.fromString("0000fde8-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARACTERISTIC_UUID2 = UUID.fromString("02a6c0d2-0451-4000-b000-fb3210111989");
    private static final UUID DESCRIPTOR_UUID2 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public BoschBleLegacyConnection(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean reportFailures) {
        super(device, name, context, listener, reportFailures);
    }

    /**
     * If the device should use this connection, return the manufacturer name, otherwise null.
     */
    static String matchDeviceName(String deviceName, ScanRecord scanRecord) {
        final AdvertisementData bleRecord = new AdvertisementData(deviceName,
                scanRecord == null ? null : scanRecord.getBytes());
        // Names that isBoschName accepts, whether from the advertisement or passed in, give null
        // here and are left to BoschBleConnection.
        if (bleRecord.isValid()) {
            String name = bleRecord.getLocalName();
            if (name != null && DeviceNames.isBoschName(name)) {
                return null;
            }
        }
        if (DeviceNames.isBoschName(deviceName)) {
            return null;
        }
        // Only devices with a scan record and a name that is neither a BLE nor a BLE variant name
        // get here; one manufacturer-specific entry keyed by any of the three IDs is enough.
        if (!DeviceNames.isBleName(deviceName) && !DeviceNames.isBleVariantName(deviceName) && scanRecord != null) {
            final SparseArray<byte[]> manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
            for (int i = 0; i < manufacturerSpecificData.size(); ++i) {
                int key = manufacturerSpecificData.keyAt(i);
                if (key == 0x02a6 /* 678 */ ||
                        key == 0xfde8 /* 65000 */ ||
                        key == 0xfe02 /* 65026 */) {
                    // The returned text is a fixed manufacturer name, not the device name.
                    return "Robert Bosch GmbH";
                }
            }

        }
        return null;
    }

    @Override
    public DeviceType deviceType() {
        return DeviceType.BOSCH_BLE_LEGACY;
    }

    @Override
    protected UUID getNotifyCharacteristicUuid() {
        return NOTIFY_CHARACTERISTIC_UUID2;
    }

    @Override
    protected UUID getDescriptorUuid() {
        return DESCRIPTOR_UUID2;
    }

    @Override
    protected UUID getServiceUuid() {
        return SERVICE_UUID2;
    }

    @Override
    protected boolean sendsEdcInit() {
        return true;
    }

    @Override
    protected boolean useNotifications() {
        return true;
    }

    /**
     * Remote triggering is not offered, so false is returned and nothing is queued.
     */
    @Override
    public boolean startMeasurement() {
        return false;
    }
}
