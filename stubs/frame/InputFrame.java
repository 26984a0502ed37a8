// Stand-in for the Bosch MT protocol library (not served): a received frame, read field by field.
package frame;

import core.Frame;

import java.io.IOException;

/**
 * A frame read from the wire (layout: core.Frame). readByte/readInt/readFloat walk the payload from a
 * cursor that rewind() puts back at its start; ints and floats are little-endian.
 */
public class InputFrame extends Frame {
    private final int frameMode;
    private final byte command;
    private final byte[] payload;
    private int position;

    public InputFrame(int frameMode, byte command, byte[] payload) {
        this.frameMode = frameMode;
        this.command = command;
        this.payload = payload;
    }

    public int getFrameMode() {
        return frameMode;
    }

    public byte getCommand() {
        return command;
    }

    public int getLength() {
        return payload.length;
    }

    public void rewind() {
        position = 0;
    }

    public byte readByte() {
        if (position >= payload.length) {
            throw new IllegalStateException("Read past the end of " + this);
        }
        return payload[position++];
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (readByte() & 0xff) << (8 * i);
        }
        return value;
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public byte[] toBytes() {
        final byte[] data = new byte[payload.length + 4];
        data[0] = (byte) frameMode;
        data[1] = command;
        data[2] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 3, payload.length);
        return seal(data, payload.length + 3);
    }

    @Override
    public String toString() {
        return "InputFrame [mode=" + frameMode + ", command=" + command + ", length=" + payload.length + "]";
    }

    /**
     * Collects bytes as they arrive, in pieces of any size, and cuts them into frames.
     */
    public static class Reader {
        private final byte[] buffer = new byte[MAX_PAYLOAD + 4];
        private int count;

        public synchronized void append(byte[] data, int length) {
            for (int i = 0; i < length; i++) {
                if (count == buffer.length) {
                    // cannot happen for well-formed frames, next() takes each one out when complete
                    count = 0;
                }
                buffer[count++] = data[i];
            }
        }

        /**
         * The next complete frame, or null while its bytes are still missing. A frame whose checksum does
         * not match is dropped with everything after it, and reported as an IOException.
         */
        public synchronized InputFrame next() throws IOException {
            if (count < 4) {
                return null;
            }
            final int length = buffer[2] & 0xff;
            if (count < length + 4) {
                return null;
            }
            if (!checks(buffer, length + 3)) {
                count = 0;
                throw new IOException("Frame checksum mismatch");
            }
            final byte[] payload = new byte[length];
            System.arraycopy(buffer, 3, payload, 0, length);
            final InputFrame frame = new InputFrame(buffer[0] & 0xff, buffer[1], payload);
            count -= length + 4;
            System.arraycopy(buffer, length + 4, buffer, 0, count);
            return frame;
        }

        public synchronized void clear() {
            count = 0;
        }
    }
}
