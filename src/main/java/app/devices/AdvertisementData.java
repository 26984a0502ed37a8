package app.devices;

import java.nio.charset.StandardCharsets;

/**
 * The local name in a BLE advertisement (a scan record): a run of structures, each a length byte, a type
 * byte and length - 1 data bytes, ended by a zero length or the end of the record. Type 0x09 holds the
 * complete local name, 0x08 a shortened one.
 */
public class AdvertisementData {
	private static final int TYPE_SHORT_NAME = 0x08;
	private static final int TYPE_COMPLETE_NAME = 0x09;

	private final String deviceName;
	private boolean valid;
	private String completeName;
	private String shortName;

	/**
	 * deviceName: the name the system reports for the device, used when the record names none. A null
	 * record, or one whose structures run past its end, is not valid.
	 */
	public AdvertisementData(String deviceName, byte[] record) {
		this.deviceName = deviceName;
		if (record == null) {
			return;
		}
		int i = 0;
		while (i < record.length) {
			final int length = record[i] & 0xff;
			if (length == 0) {
				// the rest is padding
				break;
			}
			if (i + length >= record.length) {
				return;
			}
			final int type = record[i + 1] & 0xff;
			if (type == TYPE_COMPLETE_NAME) {
				completeName = new String(record, i + 2, length - 1, StandardCharsets.UTF_8);
			} else if (type == TYPE_SHORT_NAME) {
				shortName = new String(record, i + 2, length - 1, StandardCharsets.UTF_8);
			}
			i += length + 1;
		}
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	/** The complete local name, else the shortened one, else the device name given. */
	public String getLocalName() {
		if (completeName != null) {
			return completeName;
		}
		return shortName != null ? shortName : deviceName;
	}
}
