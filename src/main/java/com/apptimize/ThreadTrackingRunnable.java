package com.apptimize;

/**
 * Runnable that keeps track of its own Thread
 */
class ThreadTrackingRunnable extends Counter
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
        synchronized(this)
        {
            Thread thread = parent.owner.runningThread;
            parent.owner.runningThread = Thread.currentThread();
            try
            {
                if (LogWriter.tracer != null)
                {
                    LogWriter.tracer.begin(parent.runnable);
                }
                parent.runnable.run();
            }
            finally
            {
                if (LogWriter.tracer != null)
                {
                    LogWriter.tracer.end();
                }
                parent.owner.runningThread = thread;
            }
        }
    }
}
