/*
 * Takes the ReportManager from its ScheduleSecondaryTask and, unlike ScheduledReportRunnable,
 * captures only the screen, queuing a ScreenshotTask on the manager's queue.
 */
package com.apptimize;

import android.app.Activity;

// On the UI thread: captures the shown activity's screen, and sends it.
class ScheduledSecondaryReportRunnable extends BaseTask {
    final ScheduleSecondaryTask outer;

    ScheduledSecondaryReportRunnable(ScheduleSecondaryTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        final ReportManager manager = outer.outer;
        final Activity activity = manager.shownActivity;
        if (activity != null) {
            // Before layout, captureScreen returns null, which the ScreenshotTask receives as is.
            manager.submit(new ScreenshotTask(manager, activity, manager.captureScreen(activity)));
        }
    }
}
