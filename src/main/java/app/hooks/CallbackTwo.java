package app.hooks;

/**
 * Marker type of the abstract shell app.callbacks.BaseCallbackTwo; its users call no member of it.
 */
public interface CallbackTwo {
}
