/*
 * Applies an identified task to the expected activity, wrapping the call in beginTask and endTask
 * on the debug task tracker when one is installed.
 */
package com.apptimize;

import android.app.Activity;

class TaskRunnerWithHook extends BaseTask {
    final ActivityLifecycleHandler outer;

    final BaseIdentified taskToRun;

    final Activity expectedActivity;

    TaskRunnerWithHook(final ActivityLifecycleHandler outer, final BaseIdentified taskToRun, final Activity expectedActivity) {
        this.outer = outer;
        this.taskToRun = taskToRun;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        try {
            if (DebugLog.taskTracker != null) {
                DebugLog.taskTracker.beginTask(this.taskToRun);
            }
            this.taskToRun.apply(this.expectedActivity);
        } finally {
            if (DebugLog.taskTracker != null) {
                DebugLog.taskTracker.endTask();
            }
        }
    }
}
