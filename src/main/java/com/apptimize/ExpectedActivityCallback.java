/*
 * Calls back into the ActivityLifecycleHandler to dispatch to the activity stored in the
 * ExpectedActivityTask that created this callback.
 */
package com.apptimize;

class ExpectedActivityCallback extends BaseTask {
    final ExpectedActivityTask outer;

    ExpectedActivityCallback(final ExpectedActivityTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.outer.dispatchToActivity(this.outer.expectedActivity);
    }
}
