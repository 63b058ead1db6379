package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchTimeoutTask extends Counter {
    final SessionHost sessionHost;
    final CountDownLatch latch;

    LatchTimeoutTask(SessionHost sessionHost, CountDownLatch latch) {
        this.sessionHost = sessionHost;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            SessionHost.prepare(this.sessionHost);
            this.latch.await(1, TimeUnit.SECONDS);
            SessionHost.latchReference(this.sessionHost).compareAndSet(this.latch, null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
