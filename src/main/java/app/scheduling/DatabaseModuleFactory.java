/*
 * Produces an EventStore from four providers. Each get() pulls a value from every provider, casts
 * it to its parameter type and passes it through the static provideEventStore to DatabaseModule,
 * which builds the store. The static method then runs the result through
 * Preconditions.checkNotNull. Nothing is cached, so each get() yields a new store.
 */
package app.scheduling;

import android.content.Context;

import app.provider.ContextModule;

import app.scope.Factory;
import app.scope.Preconditions;

import app.inject.Provider;

import app.store.EventStore;
import app.store.EventStoreComponent;

import app.sync.SynchronizationGuard;

public final class DatabaseModuleFactory implements Factory {
    private final Provider contextProvider;
    private final Provider synchronizationGuardProvider;
    private final Provider componentProvider;
    private final Provider contextModuleProvider;

    /**
     * Stores the providers without calling them; they are first queried in get().
     */
    public DatabaseModuleFactory(Provider contextProvider, Provider synchronizationGuardProvider, Provider componentProvider, Provider contextModuleProvider) {
        this.contextProvider = contextProvider;
        this.synchronizationGuardProvider = synchronizationGuardProvider;
        this.componentProvider = componentProvider;
        this.contextModuleProvider = contextModuleProvider;
    }

    public static DatabaseModuleFactory create(Provider contextProvider, Provider synchronizationGuardProvider, Provider componentProvider, Provider contextModuleProvider) {
        return new DatabaseModuleFactory(contextProvider, synchronizationGuardProvider, componentProvider, contextModuleProvider);
    }

    public static EventStore provideEventStore(Context context, SynchronizationGuard synchronizationGuard, EventStoreComponent component, ContextModule contextModule) {
        return (EventStore) Preconditions.checkNotNull(DatabaseModule.provideEventStore(context, synchronizationGuard, component, contextModule), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public EventStore get() {
        // Arguments are evaluated left to right, so the providers are asked in the order context,
        // guard, component, module. A provider giving the wrong type fails here with a
        // ClassCastException.
        return provideEventStore((Context) contextProvider.get(), (SynchronizationGuard) synchronizationGuardProvider.get(), (EventStoreComponent) componentProvider.get(), (ContextModule) contextModuleProvider.get());
    }
}
