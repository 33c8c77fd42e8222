/*
 * Stand-in for the org.lic helper library, which no registry serves: a repeating background task
 * over java.util.Timer that can be cancelled and scheduled again. Written from the launcher's own
 * callers only.
 */
package org.lic.tool.others;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public abstract class TaskTimer {

    private static final String TAG = "TaskTimer";

    private Timer mTimer;

    /**
     * Runs on the timer's background thread; switch to the UI thread yourself for view work.
     */
    protected abstract void onTask();

    /**
     * Runs {@link #onTask()} after delay ms, then every period ms until {@link #cancel()}. A period
     * of 0 or less runs it once. Scheduling again replaces the earlier schedule.
     */
    public synchronized void schedule(long delay, long period) {
        cancel();
        mTimer = new Timer("TaskTimer", true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    onTask();
                } catch (RuntimeException e) {
                    // Keeps the timer alive for the next run.
                    Log.w(TAG, "task failed", e);
                }
            }
        };
        long start = Math.max(0, delay);
        if (period > 0) {
            mTimer.schedule(task, start, period);
        } else {
            mTimer.schedule(task, start);
        }
    }

    /**
     * Stops the runs to come; safe when nothing is scheduled.
     */
    public synchronized void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
