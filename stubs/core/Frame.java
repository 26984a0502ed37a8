// Stand-in for the Bosch MT protocol library (not served): a frame on the wire.
package core;

import checksum.Checksums;

/**
 * A frame as this replacement sends it: a frame mode byte, a command byte, a payload length byte, the
 * payload, and a CRC-8 (checksum.Checksums.crc8) over all bytes before it. Only the frame mode 0xC0 and the
 * commands 0x55 and 0x56 come from the callers; the byte layout is this replacement's own.
 */
public abstract class Frame {
    /** Largest payload: its length must fit the one length byte. */
    public static final int MAX_PAYLOAD = 255;

    /** The bytes to send, checksum included. */
    public abstract byte[] toBytes();

    /** Appends the CRC-8 of data[0 .. length - 1] at data[length]. */
    protected static byte[] seal(byte[] data, int length) {
        final byte[] head = new byte[length];
        System.arraycopy(data, 0, head, 0, length);
        data[length] = Checksums.crc8(head);
        return data;
    }

    /** True when data[length] holds the CRC-8 of data[0 .. length - 1]. */
    public static boolean checks(byte[] data, int length) {
        final byte[] head = new byte[length];
        System.arraycopy(data, 0, head, 0, length);
        return data[length] == Checksums.crc8(head);
    }
}
