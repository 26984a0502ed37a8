package app.hooks;

/**
 * Marker type of the abstract shell app.callbacks.BaseCallbackOne; its users call no member of it.
 */
public interface CallbackOne {
}
