// Stand-in for the Bosch MT protocol library (not served): a protocol link that takes listeners.
package app.connection;

import app.protocol.ProtocolConnection;

/**
 * A ProtocolConnection with listener registration, as the BLE link implements it.
 */
public interface Connection extends ProtocolConnection {
    /** Told about the link; the protocol itself needs nothing from it, so it declares no calls. */
    interface Listener {
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
