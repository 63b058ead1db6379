package com.apptimize;

import android.app.Activity;

class TaskRunnerWithHook extends Counter {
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
                DebugLog.taskTracker.taskStarted(this.taskToRun);
            }
            this.taskToRun.runOn(this.expectedActivity);
        } finally {
            if (DebugLog.taskTracker != null) {
                DebugLog.taskTracker.taskFinished();
            }
        }
    }
}
