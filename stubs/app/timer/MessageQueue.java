// Stand-in for the Bosch MT protocol library (not served): the MT protocol over a BLE characteristic.
package app.timer;

import app.events.FatalErrorEvent;
import app.protocol.ProtocolConnection;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * The MT protocol for a GATT link: received bytes are handed in by onReceived (characteristic
 * notifications) instead of being read, and writes go out one at a time, the next after onWriteResult
 * reports the one before (GATT takes a single write in flight). Messages sent before setConnection wait.
 */
public class MessageQueue extends MtProtocolImpl {
    private final ArrayDeque<byte[]> outgoing = new ArrayDeque<byte[]>();
    private boolean writing;

    @Override
    protected void startReading(ProtocolConnection link) {
        writeNext();
    }

    public void onReceived(byte[] data) {
        if (data != null) {
            received(data, data.length);
        }
    }

    /** status: BluetoothGatt.GATT_SUCCESS (0) or the failure code of the last write. */
    public void onWriteResult(int status) {
        synchronized (this) {
            writing = false;
        }
        if (status != 0) {
            fire(new FatalErrorEvent(new IOException("Write failed, status " + status)));
        }
        writeNext();
    }

    @Override
    protected void write(byte[] data) {
        synchronized (this) {
            outgoing.add(data);
        }
        writeNext();
    }

    private void writeNext() {
        final ProtocolConnection link;
        final byte[] data;
        synchronized (this) {
            link = connection;
            if (writing || link == null || destroyed || outgoing.isEmpty()) {
                return;
            }
            data = outgoing.poll();
            writing = true;
        }
        try {
            link.write2(data);
        } catch (IOException e) {
            synchronized (this) {
                writing = false;
            }
            fire(new FatalErrorEvent(e));
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            outgoing.clear();
            writing = false;
        }
        super.reset();
    }
}
