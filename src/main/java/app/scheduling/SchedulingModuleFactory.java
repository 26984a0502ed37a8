/*
 * Produces an EventStoreComponent on each get() by pulling a ContextModule from its one provider
 * and passing it through SchedulingModule. The result is null-checked by
 * Preconditions.checkNotNull, and nothing is cached between calls.
 */
package app.scheduling;

import app.provider.ContextModule;

import app.scope.Factory;
import app.scope.Preconditions;

import app.inject.Provider;

import app.store.EventStoreComponent;

public final class SchedulingModuleFactory implements Factory {
    private final Provider provider;

    public SchedulingModuleFactory(Provider provider) {
        this.provider = provider;
    }

    public static EventStoreComponent provideEventStoreComponent(ContextModule contextModule) {
        return (EventStoreComponent) Preconditions.checkNotNull(SchedulingModule.provideEventStoreComponent(contextModule), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SchedulingModuleFactory create(Provider provider) {
        return new SchedulingModuleFactory(provider);
    }

    @Override
    public EventStoreComponent get() {
        // A provider value that is not a ContextModule fails here with a ClassCastException.
        return provideEventStoreComponent((ContextModule) provider.get());
    }
}
