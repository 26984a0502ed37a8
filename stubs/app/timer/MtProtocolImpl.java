// Stand-in for the Bosch MT protocol library (not served): the MT protocol over a stream link.
package app.timer;

import app.events.FatalErrorEvent;
import app.events.ReceiveEvent;
import app.events.TimeoutEvent;
import app.protocol.MtProtocol;
import app.protocol.ProtocolConnection;

import com.bosch.mtprotocol.glm100C.message.FrameFactoryImpl;
import com.bosch.mtprotocol.glm100C.message.SimpleMessageFactory;
import com.bosch.mtprotocol.glm100C.message.edc.EDCMessageFactory;
import com.bosch.mtprotocol.glm100C.message.sync.SyncFrameFactory;
import com.bosch.mtprotocol.glm100C.message.sync.SyncMessageFactory;

import core.Callback;
import core.Frame;
import core.FrameFactory;
import core.Message;

import frame.InputFrame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each message as the frame FrameFactoryImpl builds for it and reads the link's bytes on a thread of
 * its own (ProtocolConnection.read2), cutting them into frames (InputFrame.Reader) and reading each with the
 * message factory of its command: EDC (0x55) and Sync frames become EDCInputMessage and SyncInputMessage,
 * any other a SimpleMessage. After a send, a TimeoutEvent follows unless a frame arrives within the timeout.
 * A checksum mismatch or a failed write is a FatalErrorEvent; a failed read is one too and ends the link
 * (closeConnection), as does the end of the link's input.
 */
public class MtProtocolImpl implements MtProtocol {
    /** Command byte of EDC frames (EDCFrameFactory). */
    private static final byte EDC_COMMAND = (byte) 0x55;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final FrameFactory frameFactory = new FrameFactoryImpl();
    private final InputFrame.Reader reader = new InputFrame.Reader();
    private PeriodicTask timer;
    private Message awaited;
    protected volatile ProtocolConnection connection;
    protected volatile boolean destroyed;
    private Thread readThread;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void setTimeout(int milliseconds) {
        stopTimer();
        timer = milliseconds > 0 ? new PeriodicTask(milliseconds) : null;
        if (timer != null) {
            timer.setListener(new PeriodicTask.TickListener() {
                @Override
                public void onTick() {
                    onTimeout();
                }
            });
        }
    }

    @Override
    public void setConnection(ProtocolConnection connection) {
        this.connection = connection;
        startReading(connection);
    }

    /** Reads the link on a daemon thread until destroy(), a read error or the end of its input. */
    protected void startReading(final ProtocolConnection link) {
        if (readThread != null) {
            return;
        }
        readThread = new Thread("MtProtocol reader") {
            @Override
            public void run() {
                final byte[] buffer = new byte[256];
                while (!destroyed) {
                    final int count;
                    try {
                        count = link.read2(buffer);
                    } catch (IOException e) {
                        if (!destroyed) {
                            fire(new FatalErrorEvent(e));
                            link.closeConnection();
                        }
                        return;
                    }
                    if (count < 0) {
                        if (!destroyed) {
                            link.closeConnection();
                        }
                        return;
                    }
                    if (count == 0) {
                        // nothing to read from yet
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }
                    received(buffer, count);
                }
            }
        };
        readThread.setDaemon(true);
        readThread.start();
    }

    @Override
    public void send(Message message) {
        if (destroyed) {
            return;
        }
        final Frame frame = frameFactory.createFrame(message);
        synchronized (this) {
            awaited = message;
            if (timer != null) {
                timer.start();
            }
        }
        write(frame.toBytes());
    }

    /** Writes one frame's bytes to the link. */
    protected void write(byte[] data) {
        final ProtocolConnection link = connection;
        try {
            if (link == null) {
                throw new IOException("No connection");
            }
            link.write2(data);
        } catch (IOException e) {
            fire(new FatalErrorEvent(e));
        }
    }

    /** Takes received bytes; every frame they complete goes to the listeners as a message. */
    protected void received(byte[] data, int length) {
        reader.append(data, length);
        while (!destroyed) {
            final InputFrame frame;
            try {
                frame = reader.next();
            } catch (IOException e) {
                fire(new FatalErrorEvent(e));
                return;
            }
            if (frame == null) {
                return;
            }
            synchronized (this) {
                awaited = null;
                stopTimer();
            }
            final Message message;
            try {
                message = messageFactory(frame.getCommand()).createMessage(frame);
            } catch (RuntimeException e) {
                // a payload too short for its command
                fire(new FatalErrorEvent(e));
                continue;
            }
            fire(new ReceiveEvent(message));
        }
    }

    protected Callback messageFactory(byte command) {
        if (command == EDC_COMMAND) {
            return new EDCMessageFactory();
        }
        if (command == SyncFrameFactory.COMMAND) {
            return new SyncMessageFactory();
        }
        return new SimpleMessageFactory();
    }

    private void onTimeout() {
        final Message request;
        synchronized (this) {
            request = awaited;
            awaited = null;
            stopTimer();
        }
        if (request != null) {
            fire(new TimeoutEvent(request));
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    protected void fire(Event event) {
        if (destroyed) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onMessage(event);
        }
    }

    @Override
    public void reset() {
        reader.clear();
        synchronized (this) {
            awaited = null;
            stopTimer();
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
        reset();
        listeners.clear();
        if (readThread != null) {
            // wakes a read blocked on the link
            readThread.interrupt();
        }
    }
}
