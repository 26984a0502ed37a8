// Stand-in for the Bosch MT protocol library (not served): the value message, registered by FrameFactoryImpl.
package value;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class ValueMessage implements Message {
}
