// Stand-in for the Bosch MT protocol library (not served): the settings message, registered by FrameFactoryImpl.
package com.bosch.mtprotocol.glm100C.message.settings;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class SettingsMessage implements Message {
}
