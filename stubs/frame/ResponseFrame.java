// Stand-in for the Bosch MT protocol library (not served): a reply frame.
package frame;

import app.bits.BitStruct;
import core.Frame;

/**
 * The answer to a request: a status byte, a payload length byte, the payload and a CRC-8. A reply names
 * no command: it answers the request before it.
 */
public class ResponseFrame extends Frame {
    private int status;
    private byte[] payload;

    /** capacity: payload bytes to reserve; setPayload replaces the payload whole, so none are needed. */
    public ResponseFrame(int capacity) {
        payload = new byte[0];
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** The packed fields become the one payload byte. */
    public void setPayload(BitStruct fields) {
        payload = new byte[]{fields.toByte()};
    }

    @Override
    public byte[] toBytes() {
        final byte[] data = new byte[payload.length + 3];
        data[0] = (byte) status;
        data[1] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 2, payload.length);
        return seal(data, payload.length + 2);
    }
}
