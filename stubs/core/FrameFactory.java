// Stand-in for the Bosch MT protocol library (not served): builds the frame that carries a message.
package core;

public interface FrameFactory {
    /** Throws IllegalArgumentException for a message this factory does not handle. */
    Frame createFrame(Message msg);
}
