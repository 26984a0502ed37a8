// Stand-in for the Bosch MT protocol library (not served): the point message, registered by FrameFactoryImpl.
package point;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class PointMessage implements Message {
}
