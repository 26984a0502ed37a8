/*
 * Runs a TickListener callback on a java.util.Timer after a delay, either once or repeatedly.
 * start always stops any earlier timer and then schedules a new TickTask. The task calls the
 * current listener's onTick on the timer's own thread.
 */
package app.timer;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTask {
    private Timer timer;
    private TickTask task;
    private TickListener listener;
    /**
     * Period and delay are in milliseconds, as Timer.schedule expects.
     */
    private int period;
    private int delay;

    public PeriodicTask(int delay) {
        this.delay = delay;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Stopping first ensures a restart never leaves an older timer thread firing ticks.
        stop();
        task = new TickTask();
        // A new Timer is created each time because a cancelled Timer cannot be scheduled again.
        timer = new Timer();
        // A zero period schedules a single run after the delay.
        if (period == 0) {
            timer.schedule(task, delay);
        } else {
            timer.schedule(task, delay, period);
        }
    }

    public void stop() {
        if (task != null) {
            // The task and the timer are both cancelled and cleared, so stop is safe to call
            // repeatedly or before start.
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class TickTask extends TimerTask {

        @Override
        public void run() {
            // The listener is read on every tick, so setListener takes effect on the next tick;
            // onTick runs on the timer thread, not the caller's.
            if (listener != null) listener.onTick();
        }
    }

    public interface TickListener {

        void onTick();
    }
}
