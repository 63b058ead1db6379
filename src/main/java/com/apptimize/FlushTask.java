/*
 * Runs the EventBuffer's flush when executed, so that a flush can be queued as a task.
 */
package com.apptimize;

class FlushTask extends BaseTask {
    final EventBuffer outer;

    FlushTask(final EventBuffer outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.flush();
    }
}
