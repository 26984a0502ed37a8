/*
 * Continuation attached to the primary task: once that task completes, it passes the task to
 * AppSetIdProvider.mapResult, which may replace a failure with the fallback's task.
 */
package appset.client;

import app.tasks.Continuation;
import app.tasks.Task;

public final class AppSetIdContinuation implements Continuation {
    public final AppSetIdProvider provider;

    public AppSetIdContinuation(AppSetIdProvider appSetIdProvider) {
        this.provider = appSetIdProvider;
    }

    @Override // app.tasks.Continuation
    public final Object then(Task task) {
        return AppSetIdProvider.mapResult(this.provider, task);
    }
}
