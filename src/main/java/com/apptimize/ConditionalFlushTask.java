/*
 * Flushes the EventTransport only when its state is PENDING, doing the check and the flush inside
 * one block synchronized on the transport.
 */
package com.apptimize;

class ConditionalFlushTask extends BaseTask {
    final EventTransport outer;

    ConditionalFlushTask(final EventTransport outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        synchronized (this.outer) {
            if (this.outer.state == TransportState.PENDING) {
                this.outer.flush();
            }
        }
    }
}
