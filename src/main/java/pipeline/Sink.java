package pipeline;

/**
 * Marker type of the abstract shell flow.AbstractSink; its users call no member of it.
 */
public interface Sink {
}
