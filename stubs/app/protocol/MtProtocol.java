// Stand-in for the Bosch MT protocol library (not served): the protocol a GLM meter speaks.
package app.protocol;

import core.Message;

/**
 * Sends messages as frames over a ProtocolConnection and hands what comes back to its listeners as events:
 * app.events.ReceiveEvent (a message arrived), TimeoutEvent (no answer within the timeout after a send),
 * FatalErrorEvent (the link or a frame failed; reset() starts afresh).
 */
public interface MtProtocol {
    interface Listener {
        void onMessage(Event event);
    }

    /** Something the protocol reports to its listeners. */
    interface Event {
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /** Milliseconds to wait for an answer after a send. */
    void setTimeout(int milliseconds);

    void setConnection(ProtocolConnection connection);

    void send(Message message);

    /** Drops partly received frames, unsent messages and the pending timeout. */
    void reset();

    /** Stops for good: no more reading, sending or events. */
    void destroy();
}
