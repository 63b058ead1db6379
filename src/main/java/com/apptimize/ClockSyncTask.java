package com.apptimize;

class ClockSyncTask extends Counter {
    final PeriodicTask outer;

    final TimeSource apptimizeClock;

    final Counter runnable;

    ClockSyncTask(final PeriodicTask outer, final TimeSource apptimizeClock, final Counter runnable) {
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
