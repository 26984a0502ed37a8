/*
 * Turns a SimpleMessage into an output frame with mode 0xC0 whose command byte is the message's
 * single byte value; nothing is appended after the command.
 */
package com.bosch.mtprotocol.glm100C.message;

import core.Frame;
import core.FrameFactory;
import core.Message;

import frame.OutputFrame;

import strings.text.TextTable;

public class SimpleFrameFactoryImpl implements FrameFactory {
    @Override
    public Frame createFrame(Message msg) {
        // Anything but a SimpleMessage, null included, is rejected with the message's text
        // appended to the prefix.
        if (!(msg instanceof SimpleMessage)) throw new IllegalArgumentException(TextTable.errorPrefix + msg);
        SimpleMessage simpleMessage = (SimpleMessage) msg;
        OutputFrame frame = new OutputFrame(0);
        frame.setFrameMode(0xC0);
        frame.setCommand(simpleMessage.getValue());
        return frame;
    }
}
