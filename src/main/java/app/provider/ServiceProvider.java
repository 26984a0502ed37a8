/*
 * Supplies a ContextModule as a Factory: get() delegates to provideContextModule, which passes the
 * result of ProviderModule.provide() through Preconditions.checkNotNull with the
 * nonNullProvidesError message.
 */
package app.provider;

import app.constants2.AppConstants;
import app.scope.Factory;
import app.scope.Preconditions;

public final class ServiceProvider implements Factory<ContextModule> {

    /* Lazily holds the single shared instance. */
    private static abstract class InstanceHolder {

        /**
         * Class initialization runs once, on the first access from getInstance, so every caller
         * gets this same instance.
         */
        private static final ServiceProvider INSTANCE = new ServiceProvider();
    }

    public static ServiceProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static ContextModule provideContextModule() {
        return (ContextModule) Preconditions.checkNotNull(ProviderModule.provide(), AppConstants.nonNullProvidesError);
    }

    @Override
    public ContextModule get() {
        return provideContextModule();
    }
}
