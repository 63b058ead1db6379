/*
 * Passes the parent's new results and its applyImmediately flag to each listener of the parent's
 * outer object through onResultsReceived.
 */
package com.apptimize;

import java.util.Iterator;

class ResultsListenerNotifier extends BaseTask
{
    final PublishResultsTask parent;

    ResultsListenerNotifier(PublishResultsTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        // Read once; if nonzero, only the first listener is notified before the loop breaks.
        int flag = JobState.flag;
        for(Iterator iterator = parent.outer.listeners.iterator(); iterator.hasNext();)
        {
            Listener listener = (Listener) iterator.next();
            listener.onResultsReceived(parent.applyImmediately, parent.newResultsV3);
            if(flag != 0)
            {
                break;
            }
        }
    }
}
