/*
 * Wraps one PeriodicTask on the scheduler priority, timed by an ElapsedClock, that repeats the
 * update at the given interval; pausing stops the repeats, unpausing starts the task again, and
 * sendKeys resets its delay so the next run comes early.
 */
package com.apptimize;

// The update scheduler: repeats the update task at its interval while the app is in the foreground.
public class EventManager {
    private final PeriodicTask task;

    EventManager(BaseTask update, long interval, Long lastRun) {
        this.task = new PeriodicTask(EventPriority.scheduler, update, lastRun, new ElapsedClock());
        this.task.setInterval(interval);
    }

    // Follows the app's visibility through the tracker, so that updates stop in the background.
    void attach(Observable tracker) {
        tracker.addListener(new ActivityVisibilityBridge(this, null));
    }

    // Runs the update soon, as the attributes it sends changed.
    void sendKeys() {
        task.resetDelay();
    }

    /**
     * True pauses the task, false starts it again with the interval set at construction.
     */
    void setPaused(boolean paused) {
        if (paused) {
            task.pause();
        } else {
            task.start();
        }
    }
}
