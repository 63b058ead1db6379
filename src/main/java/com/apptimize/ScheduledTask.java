/*
 * Runs one fixed task on EventPriority.scheduler; both entry points synchronize, so reading and
 * replacing the pending future cannot interleave.
 */
package com.apptimize;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// A one-shot run of a task that can be armed again; a new run replaces the pending one.
public class ScheduledTask {
    private final BaseTask task;
    private ScheduledFuture<?> future;

    ScheduledTask(BaseTask task) {
        this.task = task;
    }

    // Runs the task on the scheduler thread, not on the caller's.
    synchronized void runNow() {
        runAfter(0L);
    }

    synchronized void runAfter(long delayMillis) {
        if (future != null) {
            // cancel(false) lets a run already in progress finish and drops only one still
            // waiting: runAfter(500) followed 200 ms later by runAfter(100) runs once, at about
            // 300 ms.
            future.cancel(false);
        }
        future = EventPriority.scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
