// Stand-in for the Bosch MT protocol library (not served): the frame factory of QueryMessage, registered by FrameFactoryImpl.
package query;

import core.Frame;
import core.FrameFactory;
import core.Message;

/**
 * The app never sends a QueryMessage and its callers show no frame layout for it, so no frame is built: every
 * message is refused, as FrameFactoryImpl's factories refuse the messages they don't know.
 */
public class QueryFrameFactory implements FrameFactory {
    @Override
    public Frame createFrame(Message msg) {
        throw new IllegalArgumentException("Can't create MtFrame from " + msg);
    }
}
