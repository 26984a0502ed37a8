// Stand-in for the Bosch MT protocol library (not served): a Sync message from the meter, with its reading.
package com.bosch.mtprotocol.glm100C.message.sync;

import core.Message;

/**
 * devMode 1 with errStatus 0 carries a reading: result, in metres (the caller reports it times 100).
 */
public class SyncInputMessage implements Message {
    private int errStatus;
    private int devMode;
    private float result;

    public int getErrStatus() {
        return errStatus;
    }

    public int getDevMode() {
        return devMode;
    }

    public float getResult() {
        return result;
    }

    public void setErrStatus(int errStatus) {
        this.errStatus = errStatus;
    }

    public void setDevMode(int devMode) {
        this.devMode = devMode;
    }

    public void setResult(float result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "SyncInputMessage [devMode=" + devMode + ", errStatus=" + errStatus + ", result=" + result + "]";
    }
}
