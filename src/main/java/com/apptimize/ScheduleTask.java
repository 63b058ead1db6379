/*
 * Posts a ScheduledReportRunnable wrapping this task through the scheduler's runOnUiLoop, leaving
 * the report work to that runnable.
 */
package com.apptimize;

class ScheduleTask extends BaseTask {
    final ReportManager outer;

    final ActivityLifecycleHandler scheduler;

    ScheduleTask(final ReportManager outer, final ActivityLifecycleHandler scheduler) {
        this.outer = outer;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        this.scheduler.runOnUiLoop(new ScheduledReportRunnable(this));
    }
}
