package base;

/**
 * Marker type of the abstract shells app.base2.CallbackAdapterC/F; their users call no member of it.
 */
public interface Observer {
}
