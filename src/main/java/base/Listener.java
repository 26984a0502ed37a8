package base;

/**
 * Marker type of the abstract shells app.base2.CallbackAdapterA/D; their users call no member of it.
 */
public interface Listener {
}
