// Stand-in for the Bosch MT protocol library (not served): the target message, registered by FrameFactoryImpl.
package target;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class TargetMessage implements Message {
}
