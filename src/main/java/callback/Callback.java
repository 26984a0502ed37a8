package callback;

/**
 * Marker type of the abstract shells app.base.ValueCallbackBase and base.BaseCallbackHandler; their users call no member of it.
 */
public interface Callback {
}
