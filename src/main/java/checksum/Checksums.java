/*
 * Computes 8, 16 and 32 bit CRCs one bit at a time, high bit first, with no lookup table and no
 * final XOR. The array methods pass each byte through the matching per-byte routine, starting
 * either from a value the caller gives or from a shared static seed. The static initializer sets
 * the seeds through fillSeeds. Any caller can change them later, which changes what the unseeded
 * crc8 and crc16 return.
 */
package checksum;

public abstract class Checksums {
    public static byte seedByte;

    public static short seedShort;

    public static int seedInt;

    /**
     * Feeds the eight data bits in from bit 7 down to bit 0. When the register's top bit differs
     * from the data bit, the register is shifted left and XORed with the polynomial; otherwise it
     * is only shifted. Sign extension of a negative byte leaves its low eight bits unchanged, so
     * the >>> reads each bit correctly.
     */
    public static short crc16Bit(byte data, short crc, short polynomial) {
        for(int bit = 0; bit < 8; ++bit) {
            boolean crcTopBit;
            if ((32768 & crc) != 0) {
                crcTopBit = true;
            } else {
                crcTopBit = false;
            }

            boolean dataBit;
            if ((data >>> 7 - bit & 1) == 1) {
                dataBit = true;
            } else {
                dataBit = false;
            }

            if (crcTopBit != dataBit) {
                crc = (short)((short)(crc << 1) ^ polynomial);
            } else {
                crc = (short)(crc << 1);
            }
        }

        return crc;
    }

    public static short crc16(byte[] data) {
        return crc16Seeded(data, seedShort);
    }

    public static short crc16Seeded(byte[] data, short crc) {
        return crc16Update(data, crc, (short)-17747);
    }

    public static short crc16Update(byte[] data, short crc, short polynomial) {
        byte[] bytes = data;
        int index = 0;

        for(int length = data.length; index < length; ++index) {
            byte value = bytes[index];
            crc = crc16Bit(value, crc, polynomial);
        }

        return crc;
    }

    public static int crc32Byte(byte data, int crc) {
        return crc32Bit(data, crc, 79764919);
    }

    public static int crc32Bit(byte data, int crc, int polynomial) {
        for(int bit = 0; bit < 8; ++bit) {
            boolean crcTopBit;
            if ((-2147483648 & crc) != 0) {
                crcTopBit = true;
            } else {
                crcTopBit = false;
            }

            boolean dataBit;
            if ((data >> 7 - bit & 1) == 1) {
                dataBit = true;
            } else {
                dataBit = false;
            }

            if (crcTopBit != dataBit) {
                crc = crc << 1 ^ polynomial;
            } else {
                crc <<= 1;
            }
        }

        return crc;
    }

    public static byte crc8Byte(byte data, byte crc) {
        return crc8Bit(data, crc, (byte)-90);
    }

    public static byte crc8Bit(byte data, byte crc, byte polynomial) {
        byte result = crc;

        for(int bit = 0; bit < 8; ++bit) {
            boolean crcTopBit;
            // Bit 7 of the sign-extended byte can still be tested with 128, and each shift is cast
            // back so that only eight bits remain.
            if ((result & 128) != 0) {
                crcTopBit = true;
            } else {
                crcTopBit = false;
            }

            boolean dataBit;
            if ((data >>> 7 - bit & 1) == 1) {
                dataBit = true;
            } else {
                dataBit = false;
            }

            if (crcTopBit != dataBit) {
                result = (byte)((byte)(result << 1) ^ polynomial);
            } else {
                result = (byte)(result << 1);
            }
        }

        return result;
    }

    public static byte crc8(byte[] data) {
        return crc8Seeded(data, seedByte);
    }

    public static byte crc8Seeded(byte[] data, byte crc) {
        return crc8Update(data, crc, (byte)-90);
    }

    public static byte crc8Update(byte[] data, byte crc, byte polynomial) {
        byte[] bytes = data;
        int index = 0;

        for(int length = data.length; index < length; ++index) {
            byte value = bytes[index];
            crc = crc8Bit(value, crc, polynomial);
        }

        return crc;
    }

    // Repeats the low byte of value across the 8, 16 and 32 bit seeds.
    public static void fillSeeds(int value) {
        // The bytes repeat exactly only for values 0 to 255, because any higher bits are ORed into
        // the neighbouring copies. With 170, seedByte is (byte)170 = -86, seedShort is
        // (short)43690 = -21846, and all four bytes of seedInt are 170.
        seedByte = (byte)value;
        int doubled = value << 8 | value;
        seedShort = (short)doubled;
        seedInt = value << 24 | (doubled | value << 16);
    }

    static {
        // Runs when the class is first used, so the unseeded crc8 and crc16 start from the
        // repeated 170 pattern.
        fillSeeds(170);
    }
}
