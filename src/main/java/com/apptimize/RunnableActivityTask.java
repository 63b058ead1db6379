package com.apptimize;

import android.app.Activity;

class RunnableActivityTask extends BaseIdentified {
    final Counter runnable;

    RunnableActivityTask(final ActivityLifecycleHandler outer, final Counter runnable) {
        this.runnable = runnable;
    }

    @Override
    public void apply(final Activity activity) {
        this.runnable.run();
    }
}
