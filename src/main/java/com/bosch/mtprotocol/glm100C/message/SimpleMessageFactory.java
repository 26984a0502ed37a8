/*
 * Builds a SimpleMessage from an incoming InputFrame by taking only its command byte, the reverse
 * of SimpleFrameFactoryImpl; no payload bytes are read.
 */
package com.bosch.mtprotocol.glm100C.message;

import core.Callback;
import core.Frame;
import core.Message;

import frame.InputFrame;

public class SimpleMessageFactory implements Callback {

    @Override
    public Message createMessage(Frame frame) {
        // Any other frame type, or null, is rejected.
        if (!(frame instanceof InputFrame)) throw new IllegalArgumentException("Can't create SimpleMessage from " + frame);
        InputFrame colorSet = (InputFrame) frame;
        return new SimpleMessage(colorSet.getCommand());
    }
}
