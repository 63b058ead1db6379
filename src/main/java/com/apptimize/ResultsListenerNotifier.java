package com.apptimize;

import java.util.Iterator;

class ResultsListenerNotifier extends Counter
{
    final PublishResultsTask parent;

    ResultsListenerNotifier(PublishResultsTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        int flag = JobState.flag;
        for(Iterator iterator = parent.owner.listeners.iterator(); iterator.hasNext();)
        {
            Listener listener = (Listener) iterator.next();
            listener.onResults(parent.owner.currentResults(), parent.newResultsV3);
            if(flag != 0)
            {
                break;
            }
        }
    }
}
