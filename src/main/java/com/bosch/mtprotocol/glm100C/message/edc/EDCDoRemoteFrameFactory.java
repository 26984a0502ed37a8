/*
 * Encodes a remote trigger-button message as an output frame with mode 0xC0 and command 0x56,
 * followed by one payload byte. That byte holds the button number, packed through an 8-bit
 * BitStruct.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import core.Frame;
import core.FrameFactory;
import core.Message;

import frame.OutputFrame;

import app.bits.BitField;
import app.bits.BitStruct;

public class EDCDoRemoteFrameFactory implements FrameFactory {

    @Override
    public Frame createFrame(Message msg) {
        if (!(msg instanceof EDCDoRemoteTriggerButtonMessage)) {
            throw new IllegalArgumentException("Can't create MtFrame from " + msg);
        }
        EDCDoRemoteTriggerButtonMessage doRemoteTriggerButtonMsg = (EDCDoRemoteTriggerButtonMessage) msg;
        OutputFrame frame = new OutputFrame(255);
        frame.setFrameMode(0xC0);
        frame.setCommand((byte)0x56);
        ButtonNumber buttonNumber = new ButtonNumber();
        // The 8-bit field fills the whole appended byte, so the button number must lie between 0
        // and 255 to be carried as set.
        buttonNumber.value.setValue(doRemoteTriggerButtonMsg.getButtonNumber());
        frame.appendByte(buttonNumber.toByte());
        return frame;
    }

    class ButtonNumber extends BitStruct {
        public BitField value = new BitField(this, 8);
    }
}
