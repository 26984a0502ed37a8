/*
 * Limits how often work runs: run returns false when the caller may proceed now, and true when the
 * call was throttled. A throttled call posts one delayed onThrottled after intervalMs, and further
 * throttled calls are merged into it until it fires.
 */
package app.helpers;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/** 
 * Throttles calls: a call within the interval schedules a single delayed onThrottled.
 */
public abstract class Throttle {
    private final long intervalMs;
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so onThrottled
     * runs on that thread.
     */
    private final Handler handler = new ThrottleHandler(this);

    private long lastRunNanos;
    private boolean pending = false;

    protected abstract void onThrottled();

    public Throttle(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean run(boolean force) {

        // With intervalMs 500, a call 200 ms after the last pass gives 200 > 500 false, so it is
        // throttled and onThrottled fires about 500 ms later.
        if (force || ((System.nanoTime() - lastRunNanos) / 1_000_000d) > intervalMs) {
            lastRunNanos = System.nanoTime();
            return false;
        }

        if (pending) return true;
        pending = true;
        handler.sendEmptyMessageDelayed(0, intervalMs);
        return true;
    }

    private static class ThrottleHandler extends Handler {

        private final WeakReference<Throttle> owner;

        public ThrottleHandler(Throttle throttle) {
            this.owner = new WeakReference<>(throttle);
        }

        @Override
        public void handleMessage(Message msg) {
            Throttle throttle = owner.get();
            if (throttle == null) return;
            // Reset before the callback so onThrottled, or calls it causes, can schedule a new
            // delayed run.
            throttle.pending = false;
            throttle.onThrottled();
        }
    }
}
