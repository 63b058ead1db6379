/*
 * Calls onStateChanged on each state listener of the manager, which it reaches through its owning
 * ListenersNotifyTask, in that collection's iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class ObserverNotifyTask extends BaseTask
{
    final ListenersNotifyTask owner;
    ObserverNotifyTask(ListenersNotifyTask owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        int mode = Constants.mode;
        for (Iterator iterator = owner.manager.stateListeners.iterator(); iterator.hasNext();)
        {
            StateListener listener = (StateListener) iterator.next();
            listener.onStateChanged();
            // A nonzero mode stops after the first listener.
            if (mode != 0)
            {
                break;
            }
        }
    }
}
