/*
 * Holds the button number that EDCDoRemoteFrameFactory writes into its frame's single payload
 * byte; toString reports it.
 */
package com.bosch.mtprotocol.glm100C.message.edc;

import core.Message;

public class EDCDoRemoteTriggerButtonMessage implements Message {

    private int buttonNumber;

    public int getButtonNumber() {
        return buttonNumber;
    }

    @Override
    public String toString() {
        return "EDCRemoteTriggerButtonMessage [buttonNumber = " + buttonNumber + "]";
    }

}
