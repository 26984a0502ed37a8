// Stand-in for the Bosch MT protocol library (not served): the frame of a Sync request.
package com.bosch.mtprotocol.glm100C.message.sync;

import core.Frame;
import core.FrameFactory;
import core.Message;

import frame.OutputFrame;

/**
 * Frame mode 0xC0 like the EDC frames, command COMMAND, one payload byte: the mode.
 */
public class SyncFrameFactory implements FrameFactory {
    /** Command byte of Sync frames, both ways; this replacement's own value (the callers show none). */
    public static final byte COMMAND = (byte) 0x50;

    @Override
    public Frame createFrame(Message msg) {
        if (!(msg instanceof SyncOutputMessage)) throw new IllegalArgumentException("Can't create MtFrame from " + msg);
        OutputFrame frame = new OutputFrame(1);
        frame.setFrameMode(0xC0);
        frame.setCommand(COMMAND);
        frame.appendByte((byte) ((SyncOutputMessage) msg).getMode());
        return frame;
    }
}
