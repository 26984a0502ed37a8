/*
 * Supplies the event store for dependency injection. Each call builds a new SQLiteEventStore from
 * the context, synchronization guard and component.
 */
package app.scheduling;

import android.content.Context;

import app.provider.ContextModule;

import app.store.EventStore;
import app.store.EventStoreComponent;
import app.store.SQLiteEventStore;

import app.sync.SynchronizationGuard;

public abstract class DatabaseModule {
    static EventStore provideEventStore(Context context, SynchronizationGuard synchronizationGuard, EventStoreComponent component, ContextModule contextModule) {
        return new SQLiteEventStore(context, synchronizationGuard, component);
    }
}
