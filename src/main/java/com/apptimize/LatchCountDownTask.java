package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchCountDownTask extends BaseTask
{
    final CountDownLatch latch;
    final SessionHost owner;
    LatchCountDownTask(SessionHost owner, CountDownLatch latch)
    {
        this.owner = owner;
        this.latch = latch;
    }
    @Override
    public void run()
    {
        synchronized (SessionHost.getLock(this.owner))
        {
            latch.countDown();
        }
    }
}
