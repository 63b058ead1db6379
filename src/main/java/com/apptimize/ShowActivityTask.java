/*
 * Defers a ReportManager.showActivity call for the given activity, so the call can be queued and
 * run later as a task.
 */
package com.apptimize;

import android.app.Activity;

class ShowActivityTask extends BaseTask {
    final ReportManager outer;

    final Activity activity;

    ShowActivityTask(final ReportManager outer, final Activity activity) {
        this.outer = outer;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.outer.showActivity(this.activity);
    }
}
