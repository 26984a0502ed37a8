// Stand-in for the Bosch MT protocol library (not served): the frame factory of SettingsMessage, registered by FrameFactoryImpl.
package com.bosch.mtprotocol.glm100C.message.settings;

import core.Frame;
import core.FrameFactory;
import core.Message;

/**
 * The app never sends a SettingsMessage and its callers show no frame layout for it, so no frame is built: every
 * message is refused, as FrameFactoryImpl's factories refuse the messages they don't know.
 */
public class SettingsFrameFactory implements FrameFactory {
    @Override
    public Frame createFrame(Message msg) {
        throw new IllegalArgumentException("Can't create MtFrame from " + msg);
    }
}
