package app.constants4;

import android.bluetooth.BluetoothAdapter;

/**
 * String pool; only the fields read by the app are declared. YjPKXMFpg: the broadcast action DevicesDialog
 * registers beside ACTION_FOUND and handles as the end of discovery: BluetoothAdapter.ACTION_DISCOVERY_FINISHED.
 */
public final class nwKaIMrnhGmS {
    public static final String YjPKXMFpg = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
    /** FormatPainterTool: key prefix of an enabled connector's points (a disabled one uses "D"). */
    public static final String LzecoggtHl = "E";
}
