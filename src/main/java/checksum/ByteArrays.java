/*
 * Returns a new array of the given length, truncating the source or zero-padding it.
 */
package checksum;

public abstract class ByteArrays {
    public static byte[] copyOf(byte[] source, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, 0, result, 0, Math.min(source.length, length));
        return result;
    }
}
