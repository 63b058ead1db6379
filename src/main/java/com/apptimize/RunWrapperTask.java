/*
 * Runs the runnable held by the enclosing DispatchWithNameTask, with no extra handling.
 */
package com.apptimize;

class RunWrapperTask extends BaseTask {
    final DispatchWithNameTask outer;

    RunWrapperTask(final DispatchWithNameTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.runnable.run();
    }
}
