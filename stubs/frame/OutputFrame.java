// Stand-in for the Bosch MT protocol library (not served): an outgoing request frame.
package frame;

import core.Frame;

/**
 * Frame mode, command and payload bytes appended one by one (layout: core.Frame).
 */
public class OutputFrame extends Frame {
    private final byte[] payload;
    private int length;
    private int frameMode;
    private byte command;

    /** capacity: the most payload bytes this frame takes (0 for a bare command, up to 255). */
    public OutputFrame(int capacity) {
        payload = new byte[Math.min(capacity, MAX_PAYLOAD)];
    }

    public void setFrameMode(int frameMode) {
        this.frameMode = frameMode;
    }

    public int getFrameMode() {
        return frameMode;
    }

    public void setCommand(byte command) {
        this.command = command;
    }

    public byte getCommand() {
        return command;
    }

    public void appendByte(byte value) {
        if (length == payload.length) {
            throw new IllegalStateException("Frame payload full: " + length);
        }
        payload[length++] = value;
    }

    /** Little-endian, as InputFrame.readInt reads it. */
    public void appendInt(int value) {
        for (int i = 0; i < 4; i++) {
            appendByte((byte) (value >>> (8 * i)));
        }
    }

    public void appendFloat(float value) {
        appendInt(Float.floatToIntBits(value));
    }

    @Override
    public byte[] toBytes() {
        final byte[] data = new byte[length + 4];
        data[0] = (byte) frameMode;
        data[1] = command;
        data[2] = (byte) length;
        System.arraycopy(payload, 0, data, 3, length);
        return seal(data, length + 3);
    }

    @Override
    public String toString() {
        return "OutputFrame [mode=" + frameMode + ", command=" + command + ", length=" + length + "]";
    }
}
