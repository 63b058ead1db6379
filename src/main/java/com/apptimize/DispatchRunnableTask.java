package com.apptimize;

class DispatchRunnableTask extends Counter {
    final ActivityLifecycleHandler outer;

    final Counter runnable;

    DispatchRunnableTask(final ActivityLifecycleHandler outer, final Counter runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ActivityLifecycleHandler.TAG, new ThreadTrackingRunnable(this));
    }
}
