/*
 * Exposes the shared ConsentThreads.handler both statically and through Provider.get, passing it
 * through Preconditions.checkNotNull before returning it.
 */
package app.consent;

import android.os.Handler;

public final class MainHandlerProvider implements Provider {
    public static Handler mainHandler() {
        Handler execute = ConsentThreads.handler;
        Preconditions.checkNotNull(execute);
        return execute;
    }

    @Override
    public final Object get() {
        return mainHandler();
    }
}
