package com.apptimize;

/**
 * Runnable that keeps track of its own Thread
 */
class ThreadTrackingRunnable extends BaseTask
{
    final DispatchRunnableTask parent;

    /**
     * Constructor that creates a thread tracking runnable
     * @param parent Parent of the thread tracking runnable
     */
    ThreadTrackingRunnable(DispatchRunnableTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        synchronized(parent.outer)
        {
            Thread thread = parent.outer.uiThread;
            parent.outer.uiThread = Thread.currentThread();
            try
            {
                if (DebugLog.tracer != null)
                {
                    DebugLog.tracer.beginTask(parent.runnable);
                }
                parent.runnable.run();
            }
            finally
            {
                if (DebugLog.tracer != null)
                {
                    DebugLog.tracer.endTask();
                }
                parent.outer.uiThread = thread;
            }
        }
    }
}
