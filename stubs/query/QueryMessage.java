// Stand-in for the Bosch MT protocol library (not served): the query message, registered by FrameFactoryImpl.
package query;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class QueryMessage implements Message {
}
