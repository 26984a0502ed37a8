/*
 * Sequential stream of primitives, strings and string arrays; nothing labels values, so reads must
 * follow write order exactly.
 */
package app.form;

public interface Stream2 {
    public double readDouble();

    void writeDouble(double v);

    int readInt();

    void writeInt(int v);

    long readLong();

    void writeLong(long v);

    byte readByte();

    void writeByte(byte value);

    String readString();

    void writeString(String s);

    String[] readStrings();

    void writeStrings(String[] values);
}
