// Stand-in for the Bosch MT protocol library (not served): the data message, registered by FrameFactoryImpl.
package data;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class DataMessage implements Message {
}
