// Stand-in for the Bosch MT protocol library (not served): a message, the unit the protocol sends and receives.
package core;

/**
 * Marker of every protocol message. A FrameFactory turns an outgoing message into a frame, a Callback
 * (message factory) turns a received frame into a message.
 */
public interface Message {
}
