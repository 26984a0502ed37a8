// Stand-in for the Bosch MT protocol library (not served): the version message, registered by FrameFactoryImpl.
package version;

import core.Message;

/**
 * Nothing in the app builds or reads this message, so it carries no fields.
 */
public class VersionMessage implements Message {
}
