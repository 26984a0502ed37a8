package base;

/**
 * Marker type of the abstract shells app.base2.CallbackAdapterB/E; their users call no member of it.
 */
public interface Callback {
}
