// Stand-in for the Bosch MT protocol library (not served): a message arrived.
package app.events;

import app.protocol.MtProtocol;
import core.Message;

public class ReceiveEvent implements MtProtocol.Event {
    private final Message message;

    public ReceiveEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ReceiveEvent [" + message + "]";
    }
}
