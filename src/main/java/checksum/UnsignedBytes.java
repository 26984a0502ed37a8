/*
 * Widens a byte without sign extension, so (byte)-1 becomes 255.
 */
package checksum;

public abstract class UnsignedBytes {
    public static short toUnsignedShort(byte value) {
        return (short) (value & 0xFF);
    }

    public static int toUnsignedInt(byte value) {
        return toUnsignedShort(value);
    }
}
