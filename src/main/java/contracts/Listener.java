package contracts;

/**
 * Marker type of the abstract shell adapters.ListenerAdapter; its users call no member of it.
 */
public interface Listener {
}
