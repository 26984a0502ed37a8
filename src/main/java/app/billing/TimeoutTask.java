/*
 * Checks a Future when run: work that is already done or cancelled is left alone, and otherwise
 * the work is stopped and the warning is logged under the BillingClient tag.
 */
package app.billing;

import android.util.Log;

import java.util.concurrent.Future;

/* Cancels a still running task and then runs the optional timeout callback. */
public final class TimeoutTask implements Runnable {

    public final Future future;
    public final Runnable onTimeout;

    public TimeoutTask(Future future, Runnable runnable) {
        this.future = future;
        this.onTimeout = runnable;
    }

    @Override
    public final void run() {
        Future future = this.future;
        Runnable runnable = this.onTimeout;
        if (future.isDone() || future.isCancelled()) {
            return;
        }
        // Passing true interrupts the worker thread if the work has already started.
        future.cancel(true);
        Log.w("BillingClient", "Async task is taking too long, cancel it!");
        // onTimeout may be null, and then only the cancel and the log happen.
        if (runnable != null) {
            runnable.run();
        }
    }
}
