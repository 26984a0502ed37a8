// Stand-in for the Bosch MT protocol library (not served): the message factory, reading a message from a received frame.
package core;

public interface Callback {
    /** Throws IllegalArgumentException for a frame this factory can't read. */
    Message createMessage(Frame frame);
}
