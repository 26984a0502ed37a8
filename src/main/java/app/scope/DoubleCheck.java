/*
 * Wraps a Provider so its first result is computed once and cached, using double-checked locking
 * on volatile fields; later calls return the cached value without locking.
 */
package app.scope;

import java.util.Objects;

import javax.inject.Provider;

public final class DoubleCheck implements Provider {
    /**
     * This sentinel tells "not computed yet" apart from a provider that legitimately returns null.
     */
    private static final Object EMPTY = new Object();
    private volatile Object value = EMPTY;
    private volatile Provider provider;

    private DoubleCheck(Provider provider) {
        this.provider = provider;
    }

    public static Provider of(Provider provider) {
        Objects.requireNonNull(provider);
        // A provider that is already wrapped is returned as is rather than nested.
        return provider instanceof DoubleCheck ? provider : new DoubleCheck(provider);
    }

    /**
     * A re-entrant call to get on the same thread may store a value first; the outer result is
     * accepted only if it is that same object.
     */
    public static Object resolve(Object oldValue, Object newValue) {
        if (oldValue != EMPTY && oldValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + oldValue + " & " + newValue + ". This is likely due to a circular dependency.");
        }
        return newValue;
    }

    @Override
    public Object get() {
        Object result = value;
        if (result == EMPTY) {
            synchronized (this) {
                result = value;
                if (result == EMPTY) {
                    result = provider.get();
                    value = resolve(value, result);
                    // Dropping the provider after caching lets it be collected; the sentinel check
                    // prevents any further call to it.
                    provider = null;
                }
            }
        }
        return result;
    }
}
