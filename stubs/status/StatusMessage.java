// Stand-in for the Bosch MT protocol library (not served): the status message, registered by FrameFactoryImpl.
package status;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class StatusMessage implements Message {
}
