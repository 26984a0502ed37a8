/*
 * Builds TransportScheduler instances from five providers. create only wraps the providers. get()
 * asks each provider for a value, casts it to its parameter type and passes them to newInstance,
 * which calls the constructor directly. No instance is cached, so each get() gives a new
 * scheduler, whose dependencies are new or shared as the providers decide.
 */
package app.scheduling;

import java.util.concurrent.Executor;

import app.scope.Factory;

import app.inject.Provider;

import app.backend.BackendRegistry;

import app.store.EventStore;

import app.sync.SynchronizationGuard;

import app.events.EventHandlerRegistry;

public final class TransportSchedulerFactory implements Factory {
    private final Provider executorProvider;
    private final Provider backendRegistryProvider;
    private final Provider eventStoreProvider;
    private final Provider synchronizerProvider;
    private final Provider schedulerProvider;

    public TransportSchedulerFactory(Provider executorProvider, Provider backendRegistryProvider, Provider eventStoreProvider, Provider synchronizerProvider, Provider schedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.synchronizerProvider = synchronizerProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static TransportSchedulerFactory create(Provider executor, Provider backendRegistry, Provider eventStore, Provider synchronizer, Provider scheduler) {
        return new TransportSchedulerFactory(executor, backendRegistry, eventStore, synchronizer, scheduler);
    }

    /**
     * Parameters are in constructor order; the last, an EventHandlerRegistry, becomes the registry
     * that runs persistence.
     */
    public static TransportScheduler newInstance(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, SynchronizationGuard synchronizer, EventHandlerRegistry scheduler) {
        return new TransportScheduler(executor, backendRegistry, eventStore, synchronizer, scheduler);
    }

    @Override
    public TransportScheduler get() {
        // A provider returning the wrong type fails here with a ClassCastException.
        return newInstance((Executor) executorProvider.get(), (BackendRegistry) backendRegistryProvider.get(), (EventStore) eventStoreProvider.get(), (SynchronizationGuard) synchronizerProvider.get(), (EventHandlerRegistry) schedulerProvider.get());
    }
}
