/*
 * Wraps a SimpleResponse in a response frame with status 0 and the response's three-field payload;
 * any other message type, or null, is rejected.
 */
package com.bosch.mtprotocol.glm100C.message;

import core.Frame;
import core.FrameFactory;
import core.Message;

import frame.ResponseFrame;

public class SimpleResponseFactoryImpl implements FrameFactory {
    @Override
    public Frame createFrame(Message msg) {
        if (!(msg instanceof SimpleResponse)) throw new IllegalArgumentException("Can't create MtFrame from " + msg);
        SimpleResponse simpleResponse = (SimpleResponse) msg;
        ResponseFrame frame = new ResponseFrame(0);
        frame.setStatus(0);
        frame.setPayload(simpleResponse.getPayload());
        return frame;
    }
}
