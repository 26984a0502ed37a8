// Stand-in for the Bosch MT protocol library (not served): reads a Sync message from its frame.
package com.bosch.mtprotocol.glm100C.message.sync;

import core.Callback;
import core.Frame;
import core.Message;

import frame.InputFrame;

/**
 * Payload: devMode byte, errStatus byte, result float.
 */
public class SyncMessageFactory implements Callback {
    @Override
    public Message createMessage(Frame frame) {
        if (!(frame instanceof InputFrame)) throw new IllegalArgumentException("Can't create SyncInputMessage from " + frame);
        InputFrame input = (InputFrame) frame;
        input.rewind();
        SyncInputMessage message = new SyncInputMessage();
        message.setDevMode(input.readByte() & 0xff);
        message.setErrStatus(input.readByte() & 0xff);
        message.setResult(input.readFloat());
        return message;
    }
}
