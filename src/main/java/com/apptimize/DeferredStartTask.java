/*
 * Marks the owning DeferredStarter as started under its lock, then runs its action outside that
 * lock.
 */
package com.apptimize;

class DeferredStartTask extends BaseTask
{
    final DeferredStarter owner;

    DeferredStartTask(DeferredStarter owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        synchronized (owner.lock) {
            owner.started = true;
        }
        owner.action.run();
    }
}
