// Stand-in for the Bosch MT protocol library (not served): the result message, registered by FrameFactoryImpl.
package result;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class ResultMessage implements Message {
}
