package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.Context;

import java.util.List;

/**
 * The kinds of laser meter, each with the name matcher its connection class provides and the connection it
 * opens. Classic kinds talk over a serial socket, the others over GATT.
 */
public enum DeviceType {
	BOSCH_BLE(false) {
		@Override
		String match(String name, ScanRecord record) {
			return BoschBleConnection.matchDeviceName(name, record);
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new BoschBleConnection(device, name, context, listener, interactive);
		}
	},
	BOSCH_BLE_LEGACY(false) {
		@Override
		String match(String name, ScanRecord record) {
			return BoschBleLegacyConnection.matchDeviceName(name, record);
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new BoschBleLegacyConnection(device, name, context, listener, interactive);
		}
	},
	BOSCH_GLM(true) {
		@Override
		String match(String name, ScanRecord record) {
			return BoschGlmSocketConnection.validDeviceName(name);
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new BoschGlmSocketConnection(device, name, listener, interactive);
		}
	},
	JOHNSON(false) {
		@Override
		String match(String name, ScanRecord record) {
			return JohnsonConnection.parseDeviceName(name);
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new JohnsonConnection(device, name, context, listener, interactive);
		}
	},
	LEICA(true) {
		@Override
		String match(String name, ScanRecord record) {
			return LeicaConnection.extractDeviceName(name, bytes(record));
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new LeicaConnection(device, name, listener, interactive);
		}
	},
	LEICA_LE(false) {
		@Override
		String match(String name, ScanRecord record) {
			return LeicaLeConnection.extractDeviceName(name, bytes(record));
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new LeicaLeConnection(device, name, context, listener, interactive);
		}
	},
	LEICA_LE_YETI(false) {
		@Override
		String match(String name, ScanRecord record) {
			return LeicaYetiDevice.parseName(name, bytes(record));
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new LeicaYetiDevice(device, name, context, listener, interactive);
		}
	},
	MILESEEY(false) {
		@Override
		String match(String name, ScanRecord record) {
			return MileseeyDevice.filterDeviceName(name);
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new MileseeyDevice(device, name, context, listener, interactive);
		}
	},
	NOYAFA(false) {
		@Override
		String match(String name, ScanRecord record) {
			return NoyafaDevice.filterDeviceName(name);
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new NoyafaDevice(device, name, context, listener, interactive);
		}
	},
	UNITLM40B(false) {
		@Override
		String match(String name, ScanRecord record) {
			return UnitLm40bDevice.filterDeviceName(name);
		}

		@Override
		ConnectionBase connect(BluetoothDevice device, String name, Context context, ConnectionBase.ConnectionListener listener, boolean interactive) {
			return new UnitLm40bDevice(device, name, context, listener, interactive);
		}
	};

	/** A device named name, as the user picked it (DevicesDialog) or as a notification stored it. */
	public static class ProtocolEntry {
		public final DeviceType type;
		public final String name;

		public ProtocolEntry(DeviceType type, String name) {
			this.type = type;
			this.name = name;
		}

		@Override
		public String toString() {
			return type + ": " + name;
		}
	}

	private final boolean classic;

	DeviceType(boolean classic) {
		this.classic = classic;
	}

	/** Over a serial socket (classic Bluetooth) rather than GATT. */
	public boolean isClassic() {
		return classic;
	}

	/** The name this kind knows the device by, or null when it is not of this kind. */
	abstract String match(String name, ScanRecord record);

	/** Starts connecting; the result arrives at listener. */
	abstract ConnectionBase connect(BluetoothDevice device, String name, Context context,
									ConnectionBase.ConnectionListener listener, boolean interactive);

	private static byte[] bytes(ScanRecord record) {
		return record == null ? null : record.getBytes();
	}

	/** The kind saved under name (Enum.name()), null for none or an unknown one. */
	public static DeviceType fromName(String name) {
		if (name == null) {
			return null;
		}
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Adds an entry for each kind whose matcher knows the device, in the order of the kinds. A kind whose
	 * class can't be loaded (a blank UUID literal fails its static set-up) is left out.
	 */
	public static void addEntries(List<ProtocolEntry> entries, String name, ScanRecord record) {
		for (DeviceType type : values()) {
			final String match;
			try {
				match = type.match(name, record);
			} catch (LinkageError e) {
				continue;
			}
			if (match != null) {
				entries.add(new ProtocolEntry(type, match));
			}
		}
	}
}
