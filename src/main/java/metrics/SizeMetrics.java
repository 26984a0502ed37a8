/*
 * Abstract contract exposing an enabled flag, a scale, an index and a priority.
 */
package metrics;

public abstract class SizeMetrics {
    public abstract boolean isEnabled();

    public abstract double getScale();

    public abstract int getIndex();

    public abstract int getPriority();
}
