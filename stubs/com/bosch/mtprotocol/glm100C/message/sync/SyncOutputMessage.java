// Stand-in for the Bosch MT protocol library (not served): the Sync request a Sync-speaking meter is opened with.
package com.bosch.mtprotocol.glm100C.message.sync;

import core.Message;

/**
 * mode 1 asks the meter to send its readings as Sync messages (BoschGlmSocketConnection sends it once).
 */
public class SyncOutputMessage implements Message {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "SyncOutputMessage [mode=" + mode + "]";
    }
}
