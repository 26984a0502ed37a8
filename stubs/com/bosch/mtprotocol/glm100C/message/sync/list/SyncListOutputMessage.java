// Stand-in for the Bosch MT protocol library (not served): the sync list request message, registered by FrameFactoryImpl.
package com.bosch.mtprotocol.glm100C.message.sync.list;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class SyncListOutputMessage implements Message {
}
