// Stand-in for the Bosch MT protocol library (not served): the frame factory of ErrorMessage, registered by FrameFactoryImpl.
package error;

import core.Frame;
import core.FrameFactory;
import core.Message;

/**
 * The app never sends a ErrorMessage and its callers show no frame layout for it, so no frame is built: every
 * message is refused, as FrameFactoryImpl's factories refuse the messages they don't know.
 */
public class ErrorFrameFactory implements FrameFactory {
    @Override
    public Frame createFrame(Message msg) {
        throw new IllegalArgumentException("Can't create MtFrame from " + msg);
    }
}
