package app.dimension;

/**
 * Marker type with a shared empty instance.
 */
public interface Sentinel {
    /**
     * One shared instance, so compare against it by identity.
     */
    public static final Sentinel EMPTY = new Sentinel() {
    };
}
