/*
 * Encodes an EDCOutputMessage as an output frame with mode 0xC0 and command 0x55, followed by two
 * payload bytes. The first is a header byte packing flags, sequence and code; the second is a
 * remote-control byte carrying the command.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import core.Frame;
import core.FrameFactory;
import core.Message;

import frame.OutputFrame;

import app.bits.BitField;
import app.bits.BitStruct;

public class EDCFrameFactory implements FrameFactory {

    @Override
    public Frame createFrame(Message msg) {
        if (!(msg instanceof EDCOutputMessage)) throw new IllegalArgumentException("Can't create MtFrame from " + msg);
        EDCOutputMessage edcMsg = (EDCOutputMessage) msg;
        OutputFrame frame = new OutputFrame(255);
        frame.setFrameMode(0xC0);
        //1. OpcCode
        frame.setCommand((byte)0x55);
        //2.Headers
        Headers headers = new Headers();
        // Code gets 6 bits while sequence and flags get 1 bit each. So code must lie in 0 to 63,
        // and the other two must be 0 or 1, to survive packing.
        headers.code.setValue(edcMsg.getCode());
        headers.sequence.setValue(edcMsg.getSequence());
        headers.flags.setValue(edcMsg.getFlags());
        //3. RemoteCtrl
        RemoteCtrl remoteCtrl = new RemoteCtrl();
        remoteCtrl.command.setValue(edcMsg.getCommand());
        //4. Payload
        frame.appendByte(headers.toByte());
        frame.appendByte(remoteCtrl.toByte());
        return frame;
    }

    /**
     * The field widths add up to 1 + 1 + 6 = 8 bits, so toByte covers one byte.
     */
    class Headers extends BitStruct {
        public BitField flags = new BitField(this, 1);
        public BitField sequence = new BitField(this, 1);
        public BitField code = new BitField(this, 6);
    }

    class RemoteCtrl extends BitStruct {
        public BitField command = new BitField(this, 8);
    }

}
