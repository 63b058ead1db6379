/*
 * Defers dispatch to an expected activity: running this task only submits an
 * ExpectedActivityCallback to TaskExecutor under the handler's tag, and that callback calls
 * dispatchToActivity with the stored activity.
 */
package com.apptimize;

import android.app.Activity;

class ExpectedActivityTask extends BaseTask {
    final ActivityLifecycleHandler outer;

    final Activity expectedActivity;

    ExpectedActivityTask(final ActivityLifecycleHandler outer, final Activity expectedActivity) {
        this.outer = outer;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ActivityLifecycleHandler.TAG, new ExpectedActivityCallback(this));
    }
}
