/*
 * Prepares the event stream and then refreshes it, in that order, on the thread that runs the
 * task.
 */
package com.apptimize;

class ResetAndRefreshTask extends BaseTask {
    final EventStream eventStream;

    ResetAndRefreshTask(EventStream eventStream) {
        this.eventStream = eventStream;
    }

    @Override
    public void run() {
        EventStream.prepare(this.eventStream);
        EventStream.refresh(this.eventStream);
    }
}
