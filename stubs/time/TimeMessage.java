// Stand-in for the Bosch MT protocol library (not served): the time message, registered by FrameFactoryImpl.
package time;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class TimeMessage implements Message {
}
