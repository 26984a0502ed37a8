package contracts;

/**
 * Marker type of the abstract shell adapters.CallbackAdapter; its users call no member of it.
 */
public interface Callback {
}
