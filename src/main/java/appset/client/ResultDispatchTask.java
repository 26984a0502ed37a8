/*
 * Runnable that defers completion: whichever executor runs it calls owner.fulfill with the stored
 * TaskCompletionSource, so the result is produced on that executor's thread.
 */
package appset.client;

import app.tasks.TaskCompletionSource;

public final class ResultDispatchTask implements Runnable {
    public final CachedAppSetIdProvider owner;
    public final TaskCompletionSource result;

    public ResultDispatchTask(CachedAppSetIdProvider cachedAppSetIdProvider, TaskCompletionSource taskCompletionSource) {
        this.owner = cachedAppSetIdProvider;
        this.result = taskCompletionSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.fulfill(this.result);
    }
}
