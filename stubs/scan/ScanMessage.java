// Stand-in for the Bosch MT protocol library (not served): the scan message, registered by FrameFactoryImpl.
package scan;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class ScanMessage implements Message {
}
