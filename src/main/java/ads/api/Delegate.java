package ads.api;

/**
 * Marker type of the abstract shell ads.base.BaseDelegate; its users call no member of it.
 */
public interface Delegate {
}
