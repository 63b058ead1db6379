/*
 * Runs a task on a ScheduledExecutorService with a fixed delay between runs, and lets callers
 * pause, restart, change the interval or force an immediate run. All public methods are
 * synchronized and share the paused and cancelled flags and the current future. A new instance
 * starts paused, so nothing runs until start is called, and after cancel every method returns at
 * once. The task is wrapped in a ClockSyncTask that receives this object, and the first delay is
 * measured from elapsedOffset on the clock.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicTask
{
    private final ScheduledExecutorService executor;
    private final BaseTask task;
    private final ElapsedClock clock;
    private boolean cancelled;
    private ScheduledFuture<?> future;
    /**
     * Clock time the next delay is measured from; it is set from the constructor timestamp and is
     * visible to other classes in the package.
     */
    long elapsedOffset;
    private long interval;
    private boolean resetPending;
    private boolean paused;
    
    public synchronized void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelTask();
        this.cancelled = true;
    }
    
    public synchronized void setInterval(final long interval) {
        if (this.cancelled) {
            return;
        }
        this.interval = interval;
        // While paused, only the new interval is stored; it takes effect when start or restart
        // next schedules.
        if (this.paused) {
            return;
        }
        this.cancelTask();
        this.scheduleTask(null);
    }
    
    public synchronized void resetDelay() {
        if (this.cancelled) {
            return;
        }
        // The flag makes the next schedule begin with zero delay; while paused, it waits for
        // start.
        this.resetPending = true;
        if (this.paused) {
            return;
        }
        this.cancelTask();
        this.scheduleTask(null);
    }
    
    public synchronized void restart() {
        if (this.cancelled || !this.paused) {
            return;
        }
        this.cancelTask();
        this.scheduleTask(this.interval);
        this.paused = false;
    }
    
    private void scheduleTask(final Long initialDelay) {
        final boolean enabled = KeyedValue.enabled;
        long delay;
        if (this.resetPending) {
            delay = 0L;
            this.resetPending = false;
            if (!enabled) {
                this.future = this.executor.scheduleWithFixedDelay(this.task, delay, this.interval, TimeUnit.MILLISECONDS);
                return;
            }
        }
        if (initialDelay != null) {
            delay = initialDelay;
            if (enabled) {
                delay = this.interval - (this.clock.now() - this.elapsedOffset);
            }
        }
        else {
            // Delay is the interval minus the time passed since elapsedOffset; for example, an
            // interval of 60000 with 45000 elapsed gives 15000.
            delay = this.interval - (this.clock.now() - this.elapsedOffset);
        }
        // The delay is clamped to the range 0 to interval, so an overdue run starts at once and an
        // offset in the future cannot push the first run past one interval.
        if (delay < 0L) {
            delay = 0L;
        }
        if (delay > this.interval) {
            delay = this.interval;
        }
        this.future = this.executor.scheduleWithFixedDelay(this.task, delay, this.interval, TimeUnit.MILLISECONDS);
    }
    
    PeriodicTask(final ScheduledExecutorService executor, final BaseTask task, final Long timestamp, final ElapsedClock clock) {
        super();
        this.paused = true;
        this.clock = clock;
        this.task = new ClockSyncTask(this, clock, task);
        this.executor = executor;
        if (timestamp != null) {
            this.elapsedOffset = clock.toClockTime(timestamp);
        }
    }
    
    private void cancelTask() {
        if (this.future != null) {
            // cancel(false) lets a run that is already in progress finish.
            this.future.cancel(false);
            this.future = null;
        }
    }
    
    public synchronized void pause() {
        if (this.cancelled || this.paused) {
            return;
        }
        this.cancelTask();
        this.paused = true;
    }
    
    public synchronized void start() {
        if (this.cancelled || !this.paused) {
            return;
        }
        this.cancelTask();
        this.scheduleTask(null);
        this.paused = false;
    }
    
}
