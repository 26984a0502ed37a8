/*
 * Schedules transport events in two hops. schedule hands the work to the executor, where
 * scheduleEvent looks up the event's backend by name and lets the backend decorate the context. It
 * then passes persistence to the EventHandlerRegistry, whose task stores the event through the
 * SynchronizationGuard and then schedules it in the EventStore. The CompletionListener receives
 * null on success or the exception on failure.
 */
package app.scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.names.CompletionListener;

import app.transport.EventContext;
import app.transport.TransportEvent;
import app.transport.TransportLogger;

import app.backend.BackendRegistry;
import app.backend.TransportBackend;

import app.store.EventStore;

import app.sync.SynchronizationGuard;

import app.events.EventHandlerRegistry;

public class TransportScheduler implements EventScheduler {
    private static final Logger logger = Logger.getLogger(TransportLogger.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final EventStore eventStore;
    private final SynchronizationGuard synchronizer;
    private final EventHandlerRegistry scheduler;
    public TransportScheduler(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, SynchronizationGuard synchronizer, EventHandlerRegistry scheduler) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
        this.scheduler = scheduler;
    }

    public static Object persistAndGet(TransportScheduler scheduler, TransportEvent event, EventContext eventContext) {
        return scheduler.persistAndNotify(event, eventContext);
    }

    public static void dispatchEvent(TransportScheduler scheduler, TransportEvent event, CompletionListener callback, EventContext eventContext) {
        scheduler.scheduleEvent(event, callback, eventContext);
    }

    /**
     * Persists through the guard first and then schedules with the store; if persist throws,
     * schedule is not reached.
     */
    private Object persistAndNotify(TransportEvent event, EventContext eventContext) {
        synchronizer.persist(event, eventContext);
        eventStore.schedule(event, 1);
        return null;
    }

    private void scheduleEvent(TransportEvent event, CompletionListener callback, EventContext eventContext) {
        try {
            TransportBackend backend = backendRegistry.get(event.getBackendName());

            // An unregistered backend name is logged and reported to the callback as an
            // IllegalArgumentException, and nothing is persisted.
            if (backend == null) {
                String backendName = event.getBackendName();

                String message = String.format("Transport backend '%s' is not registered", backendName);

                logger.warning(message);

                callback.onComplete(new IllegalArgumentException(message));
                return;
            }

            // Held in a final local so the lambda captures the decorated context rather than the
            // original.
            final EventContext updatedContext = backend.decorate(eventContext);

            scheduler.execute(() -> persistAndGet(this, event, updatedContext));

            // Success is reported as soon as execute returns, so it does not wait for any
            // persistence that execute defers.
            callback.onComplete(null);
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onComplete(e);
        }
    }

    @Override
    public void schedule(TransportEvent event, EventContext eventContext, CompletionListener callback) {
        executor.execute(() -> dispatchEvent(this, event, callback, eventContext));
    }
}
