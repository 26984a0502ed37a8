package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What tapping a Bluetooth status notification does: nothing, reconnect to device with protocol (the
 * editor is opened with both), open the Bluetooth settings, or open the help.
 */
final class NotificationTarget {
	enum Action {
		NONE, RECONNECT, BLUETOOTH, HELP
	}

	static final NotificationTarget NONE = new NotificationTarget(Action.NONE, null, null, null);

	final Action action;
	final BluetoothDevice device;
	final String name;
	/** The DeviceType name of the connection, for DeviceType.fromName. */
	final String protocol;

	NotificationTarget(Action action, BluetoothDevice device, String name, String protocol) {
		this.action = action;
		this.device = device;
		this.name = name;
		this.protocol = protocol;
	}
}
