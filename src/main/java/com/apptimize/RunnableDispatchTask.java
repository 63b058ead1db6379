/*
 * When run, passes the wrapped runnable to the ActivityLifecycleHandler's runOnUiLoop instead of
 * running it directly.
 */
package com.apptimize;

class RunnableDispatchTask extends BaseTask {
    final ActivityLifecycleHandler outer;

    final BaseTask runnable;

    RunnableDispatchTask(final ActivityLifecycleHandler outer, final BaseTask runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.outer.runOnUiLoop(this.runnable);
    }
}
