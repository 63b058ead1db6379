/*
 * Clears the pending callback on the object behind the ResetCallback and then calls its reset,
 * both inside one block synchronized on this task.
 */
package com.apptimize;

class ResetTask extends BaseTask {
    final ResetCallback outer;

    ResetTask(final ResetCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        synchronized (this) {
            this.outer.outer.pendingCallback = null;
            this.outer.outer.reset();
        }
    }
}
