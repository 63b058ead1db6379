/*
 * Prepares the event stream and waits up to one second on a latch. It then clears the stream's
 * latch reference only if that reference still points at this latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchTimeoutTask extends BaseTask {
    final EventStream eventStream;
    final CountDownLatch latch;

    LatchTimeoutTask(EventStream eventStream, CountDownLatch latch) {
        this.eventStream = eventStream;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            EventStream.prepare(this.eventStream);
            this.latch.await(1, TimeUnit.SECONDS);
            // compareAndSet leaves alone any newer latch installed during the wait. It runs
            // whether the wait ended by countdown or by timeout.
            EventStream.latchReference(this.eventStream).compareAndSet(this.latch, null);
        } catch (InterruptedException e) {
            // An interrupt restores the thread's flag and skips the reference clear.
            Thread.currentThread().interrupt();
        }
    }
}
