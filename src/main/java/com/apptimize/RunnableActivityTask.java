/*
 * Adapts a plain task to the activity-callback form: apply ignores the activity and runs the task
 * on the calling thread.
 */
package com.apptimize;

import android.app.Activity;

class RunnableActivityTask extends BaseIdentified {
    final BaseTask runnable;

    RunnableActivityTask(final ActivityLifecycleHandler outer, final BaseTask runnable) {
        this.runnable = runnable;
    }

    @Override
    public void apply(final Activity activity) {
        this.runnable.run();
    }
}
