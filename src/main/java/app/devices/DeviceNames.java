package app.devices;

import java.util.Locale;

/**
 * Tells Bosch measuring tools apart by the name they advertise. Names are compared in lower case with
 * everything but letters and digits left out, so "GLM 50 C" and "GLM50C" are one name, and a name matches
 * a family when it starts with one of the family's names.
 * <ul>
 * <li>BLE names: meters reached over the first GATT service (BoschBleConnection);</li>
 * <li>BLE variant names: later meters on that service, opened with the EDC message;</li>
 * <li>other Bosch names: meters reached over a serial socket (BoschGlmSocketConnection), opened with the
 * Sync message (SYNC names) or else the EDC message.</li>
 * </ul>
 */
public final class DeviceNames {
	private static final String[] BLE = {"glm50c", "plr30c", "plr40c", "plr50c"};
	private static final String[] BLE_VARIANT = {"glm120c", "glm400c", "glm5027c", "glm10025c"};
	private static final String[] SYNC = {"glm100c"};

	private DeviceNames() {
	}

	private static String normalize(String name) {
		return name == null ? "" : name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]", "");
	}

	private static boolean startsWithAny(String name, String[] prefixes) {
		final String normalized = normalize(name);
		for (String prefix : prefixes) {
			if (normalized.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** A Bosch laser measure: a GLM or PLR name, or any name containing "bosch". */
	public static boolean isBoschName(String name) {
		final String normalized = normalize(name);
		return normalized.startsWith("glm") || normalized.startsWith("plr") || normalized.contains("bosch");
	}

	public static boolean isBleName(String name) {
		return startsWithAny(name, BLE);
	}

	public static boolean isBleVariantName(String name) {
		return startsWithAny(name, BLE_VARIANT);
	}

	/** Opened with a Sync message. */
	public static boolean usesSync(String name) {
		return startsWithAny(name, SYNC);
	}

	/** Opened with an EDC message: the BLE variant meters and the socket meters that don't use Sync. */
	public static boolean usesEdc(String name) {
		return isBleVariantName(name) || isBoschName(name) && !isBleName(name) && !usesSync(name);
	}
}
