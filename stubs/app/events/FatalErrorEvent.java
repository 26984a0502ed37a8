// Stand-in for the Bosch MT protocol library (not served): the link or a frame failed.
package app.events;

import app.protocol.MtProtocol;

public class FatalErrorEvent implements MtProtocol.Event {
    private final Exception cause;

    public FatalErrorEvent(Exception cause) {
        this.cause = cause;
    }

    public Exception getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "FatalErrorEvent [" + cause + "]";
    }
}
