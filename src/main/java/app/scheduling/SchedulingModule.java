/*
 * Creates the EventStoreComponent from a ContextModule through EventStoreComponent.create.
 */
package app.scheduling;

import app.provider.ContextModule;

import app.store.EventStoreComponent;

public abstract class SchedulingModule {
    static EventStoreComponent provideEventStoreComponent(ContextModule contextModule) {
        return EventStoreComponent.create(contextModule);
    }
}
