// Stand-in for the Bosch MT protocol library (not served): a sent message got no answer in time.
package app.events;

import app.protocol.MtProtocol;
import core.Message;

public class TimeoutEvent implements MtProtocol.Event {
    private final Message request;

    public TimeoutEvent(Message request) {
        this.request = request;
    }

    /** The message that went unanswered. */
    public Message getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "TimeoutEvent [" + request + "]";
    }
}
