package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchTimeoutTask extends BaseTask {
    final EventStream sessionHost;
    final CountDownLatch latch;

    LatchTimeoutTask(EventStream sessionHost, CountDownLatch latch) {
        this.sessionHost = sessionHost;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            EventStream.prepare(this.sessionHost);
            this.latch.await(1, TimeUnit.SECONDS);
            EventStream.latchReference(this.sessionHost).compareAndSet(this.latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
