/*
 * Posts a ScheduledSecondaryReportRunnable wrapping this task through the given handler's
 * runOnUiLoop; the scheduler is supplied separately from the ReportManager.
 */
package com.apptimize;

class ScheduleSecondaryTask extends BaseTask {
    final ReportManager outer;

    final ActivityLifecycleHandler scheduler;

    ScheduleSecondaryTask(final ReportManager outer, final ActivityLifecycleHandler scheduler) {
        this.outer = outer;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.runOnUiLoop(new ScheduledSecondaryReportRunnable(this));
    }
}
