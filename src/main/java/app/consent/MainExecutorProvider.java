/*
 * Exposes the shared ConsentThreads.executor both statically and through Provider.get, passing it
 * through Preconditions.checkNotNull before returning it.
 */
package app.consent;

import java.util.concurrent.Executor;

public final class MainExecutorProvider implements Provider {
    public static Executor mainExecutor() {
        Executor execute = ConsentThreads.executor;
        Preconditions.checkNotNull(execute);
        return execute;
    }

    @Override
    public final Object get() {
        return mainExecutor();
    }
}
