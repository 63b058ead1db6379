/*
 * Reaches the ReportManager through its ScheduleTask, does the capturing here, and hands the
 * sending to the manager's queue as a ViewHierarchyReportTask.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONException;

// On the UI thread: captures the shown activity's view hierarchy and screen, and sends them.
class ScheduledReportRunnable extends BaseTask {
    final ScheduleTask outer;

    ScheduledReportRunnable(ScheduleTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        final ReportManager manager = outer.outer;
        final Activity activity = manager.shownActivity;
        if (activity == null) {
            return;
        }
        try {
            // The screenshot is null when the activity is not laid out yet, and the task receives
            // it as is.
            manager.submit(new ViewHierarchyReportTask(manager, manager.captureHierarchy(activity), activity,
                    manager.captureScreen(activity)));
        } catch (JSONException e) {
            Logger.warning(ReportManager.TAG, "The view hierarchy could not be written", e);
        }
    }
}
