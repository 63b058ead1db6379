/*
 * Drops the ReferenceHolder's reference by setting it to null when the task runs.
 */
package com.apptimize;

class ClearReferenceTask extends BaseTask {
    final ReferenceHolder outer;

    ClearReferenceTask(final ReferenceHolder outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        synchronized (this) {
            this.outer.reference = null;
        }
    }
}
