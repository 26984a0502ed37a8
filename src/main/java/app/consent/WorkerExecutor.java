/*
 * Runs tasks on a single worker thread that exits after 30 idle seconds, and runs a task inline
 * when it is submitted from the most recently created worker thread. newThread names each thread
 * with a counter that starts at 1 and keeps only a weak reference to it, so execute can recognise
 * that thread without keeping it alive.
 */
package app.consent;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class WorkerExecutor implements Executor {
    private final ThreadPoolExecutor executor;
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public static Thread newThread(WorkerExecutor worker, String name, Runnable runnable) {
        Thread thread;
        thread = new Thread(runnable, "Google consent worker #" + worker.threadCounter.getAndIncrement());
        worker.lastThread = new WeakReference<>(thread);
        return thread;
    }

    private WeakReference lastThread = new WeakReference<>(null);

    WorkerExecutor(String name) {
        WorkerThreadFactory threadFactory = new WorkerThreadFactory(this, "Google consent worker");
        // With one core thread, one maximum thread and an unbounded queue, tasks run one at a time
        // in submission order. allowCoreThreadTimeOut lets even that thread die, and the next task
        // then gets a new thread with the next number, for example #2.
        this.executor = new ThreadPoolExecutor(
                1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
        this.executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public final void execute(Runnable runnable) {
        // Running inline on the worker keeps a task submitted from inside a task from queueing
        // behind the task that submitted it.
        if (Thread.currentThread() == lastThread.get()) {
            runnable.run();
        } else {
            executor.execute(runnable);
        }
    }
}
