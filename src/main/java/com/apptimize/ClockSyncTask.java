/*
 * Records the clock's current time as the PeriodicTask's elapsed offset under the PeriodicTask's
 * lock, then runs the wrapped task outside that lock.
 */
package com.apptimize;

class ClockSyncTask extends BaseTask {
    final PeriodicTask outer;

    final TimeSource apptimizeClock;

    final BaseTask runnable;

    ClockSyncTask(final PeriodicTask outer, final TimeSource apptimizeClock, final BaseTask runnable) {
        this.outer = outer;
        this.apptimizeClock = apptimizeClock;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        synchronized (this.outer) {
            this.outer.elapsedOffset = this.apptimizeClock.now();
        }
        this.runnable.run();
    }
}
