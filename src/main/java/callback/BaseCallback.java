package callback;

/**
 * Marker type of the abstract shell app.base.CallbackBase; its users call no member of it.
 */
public interface BaseCallback {
}
