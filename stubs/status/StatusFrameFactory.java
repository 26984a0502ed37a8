// Stand-in for the Bosch MT protocol library (not served): the frame factory of StatusMessage, registered by FrameFactoryImpl.
package status;

import core.Frame;
import core.FrameFactory;
import core.Message;

/**
 * The app never sends a StatusMessage and its callers show no frame layout for it, so no frame is built: every
 * message is refused, as FrameFactoryImpl's factories refuse the messages they don't know.
 */
public class StatusFrameFactory implements FrameFactory {
    @Override
    public Frame createFrame(Message msg) {
        throw new IllegalArgumentException("Can't create MtFrame from " + msg);
    }
}
