/*
 * Carries one command byte, fixed at construction, which SimpleFrameFactoryImpl reads back as the
 * frame's command.
 */
package com.bosch.mtprotocol.glm100C.message;

import core.Message;

public class SimpleMessage implements Message {

    private byte value;

    public SimpleMessage(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

}
