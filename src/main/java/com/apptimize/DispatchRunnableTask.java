/*
 * When run, submits a ThreadTrackingRunnable that wraps this task to TaskExecutor under the
 * ActivityLifecycleHandler tag, instead of doing any work inline.
 */
package com.apptimize;

class DispatchRunnableTask extends BaseTask {
    final ActivityLifecycleHandler outer;

    final BaseTask runnable;

    DispatchRunnableTask(final ActivityLifecycleHandler outer, final BaseTask runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ActivityLifecycleHandler.TAG, new ThreadTrackingRunnable(this));
    }
}
