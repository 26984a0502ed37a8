package pipeline;

/**
 * Marker type of the abstract shells flow.AbstractCallback and flow.BaseCallback; their users call no member of it.
 */
public interface Callback {
}
