/*
 * Task whose run does nothing; it holds the experiment manager it was built with.
 */
package com.apptimize;

class NoOpTask extends BaseTask
{
    final ExperimentManager manager;
    NoOpTask(ExperimentManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void run()
    {
    }
}
