package app.scope;

/**
 * Wraps a provider so its get() runs at most once, with the first result cached for every later
 * call. Both fields are volatile so the unlocked read in get() sees a complete value.
 */
public final class DoubleCheck implements G3.a_2 {
    private static final Object EMPTY = new Object();
    private volatile Object value = EMPTY;
    private volatile G3.a_2 provider;

    private DoubleCheck(G3.a_2 provider) {
        this.provider = provider;
    }

    public static G3.a_2 of(G3.a_2 provider) {
        r1.d_2.b(provider);
        // Wrapping a DoubleCheck again would only add a second lock and cache, so it is returned
        // as is.
        return provider instanceof DoubleCheck ? provider : new DoubleCheck(provider);
    }

    public static Object resolve(Object oldValue, Object newValue) {
        // EMPTY means no value was stored yet. A stored value that differs from the new one means
        // the provider re-entered get() and produced two results.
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
                // Checked again under the lock because another thread may have stored the value
                // between the unlocked read and entering the block.
                if (result == EMPTY) {
                    result = provider.get();
                    value = resolve(value, result);
                    // Once the value is stored, the provider is never called again, so the
                    // reference is dropped.
                    provider = null;
                }
            }
        }
        return result;
    }
}
