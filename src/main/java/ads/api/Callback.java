package ads.api;

/**
 * Marker type of the abstract shell ads.base.BaseHandler; its users call no member of it.
 */
public interface Callback {
}
