package com.apptimize;

class RunnableDispatchTask extends Counter {
    final ActivityLifecycleHandler outer;

    final Counter runnable;

    RunnableDispatchTask(final ActivityLifecycleHandler outer, final Counter runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.outer.runOnUiLoop(this.runnable);
    }
}
