// Stand-in for the Bosch MT protocol library (not served): bit fields packed into one value.
package app.bits;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of BitFields packed into at most 32 bits. Fields take bits in the order they are declared, the
 * first one the lowest bits: a struct of widths 2 + 6 keeps its first field in bits 0-1 and its second in
 * bits 2-7. toByte/fromByte move the low 8 bits (a struct of 8 bits in all) to and from a frame byte.
 */
public class BitStruct {
    private final List<BitField> fields = new ArrayList<BitField>();
    private int width;

    /** Called by the BitField constructor; returns the field's bit offset. */
    int add(BitField field, int bits) {
        if (bits <= 0 || width + bits > 32) {
            throw new IllegalArgumentException("Bit field of " + bits + " bits does not fit after " + width);
        }
        final int offset = width;
        width += bits;
        fields.add(field);
        return offset;
    }

    public int getWidth() {
        return width;
    }

    public int intValue() {
        int value = 0;
        for (BitField field : fields) {
            value |= field.getValue() << field.offset;
        }
        return value;
    }

    public void fromInt(int value) {
        for (BitField field : fields) {
            field.setValue((int) ((value & 0xffffffffL) >>> field.offset & field.mask()));
        }
    }

    public byte toByte() {
        return (byte) intValue();
    }

    public void fromByte(byte value) {
        fromInt(value & 0xff);
    }
}
