/*
 * Turns a string of hex digits into bytes, two characters per byte with the first as the high four
 * bits; "1F" gives 31.
 */
package app.math;

public abstract class HexUtils {

    // Expects uppercase digits; a trailing odd character is ignored.
    public static byte[] hexToBytes(String s) {

        int length = s.length() / 2;

        byte[] bytes = new byte[length];

        char[] charArray = s.toCharArray();

        for (int i = 0; i < length; i++) {

            int pos = i * 2;
            int high = hexDigitValue(charArray[pos]) << 4;
            bytes[i] = (byte) (hexDigitValue(charArray[pos + 1]) | high);
        }

        return bytes;
    }

    public static byte hexDigitValue(char c) {

        // A character not in the table gives −1, which floods the byte with set bits.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
