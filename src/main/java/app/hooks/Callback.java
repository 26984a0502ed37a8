package app.hooks;

/**
 * Marker type of the abstract shell app.callbacks.BaseCallbackThree; its users call no member of it.
 */
public interface Callback {
}
