// Stand-in for the Bosch MT protocol library (not served): one field of a BitStruct.
package app.bits;

/**
 * An unsigned value of a fixed number of bits, placed in its BitStruct after the fields declared before it.
 */
public class BitField {
    final int offset;
    private final int bits;
    private int value;

    public BitField(BitStruct owner, int bits) {
        this.bits = bits;
        this.offset = owner.add(this, bits);
    }

    long mask() {
        return (1L << bits) - 1;
    }

    /** Values outside 0 .. 2^bits - 1 are refused. */
    public void setValue(int value) {
        if (value < 0 && bits < 32 || (value & 0xffffffffL) > mask()) {
            throw new IllegalArgumentException(value + " does not fit in " + bits + " bits");
        }
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
