/*
 * Posts an observer-notification task under the experiment manager's tag; that task reaches the
 * manager's state listeners through this task's manager field.
 */
package com.apptimize;

class ListenersNotifyTask extends BaseTask
{
    final ExperimentManager manager;
    ListenersNotifyTask(ExperimentManager manager)
    {
        this.manager = manager;
    }
    @Override
    public void run()
    {
       TaskExecutor.post(ExperimentManager.TAG,
                                               new ObserverNotifyTask(this));
    }
}
