// Stand-in for the Bosch MT protocol library (not served): the frame factory of TargetMessage, registered by FrameFactoryImpl.
package target;

import core.Frame;
import core.FrameFactory;
import core.Message;

/**
 * The app never sends a TargetMessage and its callers show no frame layout for it, so no frame is built: every
 * message is refused, as FrameFactoryImpl's factories refuse the messages they don't know.
 */
public class TargetFrameFactory implements FrameFactory {
    @Override
    public Frame createFrame(Message msg) {
        throw new IllegalArgumentException("Can't create MtFrame from " + msg);
    }
}
