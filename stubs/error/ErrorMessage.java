// Stand-in for the Bosch MT protocol library (not served): the error message, registered by FrameFactoryImpl.
package error;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class ErrorMessage implements Message {
}
