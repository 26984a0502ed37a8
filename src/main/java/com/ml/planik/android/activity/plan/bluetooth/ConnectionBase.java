/*
 * Base for one device connection, identified by an address. Subclasses implement disconnect,
 * measurement triggering and their device type, and report events through ConnectionListener.
 * Every callback except onMeasurement passes the connection, so a listener can tell connections
 * apart.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract class ConnectionBase {
	interface ConnectionListener {
		void onConnected(ConnectionBase connection, String deviceName, boolean reconnect);
		void onFailure(ConnectionBase connection, int iconResource, int titleResource, int textResource,
					   BluetoothDevice device);
		void onError(ConnectionBase connection, int messageResource);
		void onClosed(ConnectionBase connection);
		void onDisconnected(ConnectionBase connection);
		void onMeasurement(double distance);
	}

	private final String address;

	ConnectionBase(String address) {
		this.address = address;
	}

	final String getAddress() {
		return address;
	}

	abstract void disconnect();
	abstract boolean startMeasurement();

	abstract DeviceType deviceType();
}
