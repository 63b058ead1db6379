/*
 * Counts down the given latch while holding the event stream's lock, so the countdown is ordered
 * with other code that synchronizes on that same lock.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class LatchCountDownTask extends BaseTask
{
    final CountDownLatch latch;
    final EventStream owner;
    LatchCountDownTask(EventStream owner, CountDownLatch latch)
    {
        this.owner = owner;
        this.latch = latch;
    }
    @Override
    public void run()
    {
        synchronized (EventStream.getLock(this.owner))
        {
            latch.countDown();
        }
    }
}
