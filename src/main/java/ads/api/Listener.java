package ads.api;

/**
 * Marker type of the abstract shell ads.base.BaseCallback; its users call no member of it.
 */
public interface Listener {
}
