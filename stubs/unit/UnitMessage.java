// Stand-in for the Bosch MT protocol library (not served): the unit message, registered by FrameFactoryImpl.
package unit;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class UnitMessage implements Message {
}
