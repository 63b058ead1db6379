/*
 * Tells each listener of the parent's outer object, in iteration order, that results were cleared.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifier extends BaseTask
{
    final NotifyResultsTask parent;

    ListenerNotifier(NotifyResultsTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        // Read once before the loop; if nonzero, the loop stops after the first listener.
        int flag = JobState.flag;
        for(Iterator iterator = parent.outer.listeners.iterator(); iterator.hasNext();)
        {
            Listener listener = (Listener) iterator.next();
            listener.onResultsCleared();
            if(flag != 0)
            {
                break;
            }
        }
    }
}
