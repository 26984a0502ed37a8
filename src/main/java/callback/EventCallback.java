package callback;

/**
 * Marker type of the abstract shell app.base.EventCallbackBase; its users call no member of it.
 */
public interface EventCallback {
}
