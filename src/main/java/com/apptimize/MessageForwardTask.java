/*
 * Captures a state change (from, to and change type) for a VariantManager and, when run, queues a
 * NotifyListenersTask built from this task through TaskExecutor under the manager's class name.
 */
package com.apptimize;

class MessageForwardTask extends BaseTask
{
    final ExperimentState from;
    final ExperimentState to;
    final ChangeType changeType;
    final VariantManager owner;

    MessageForwardTask(VariantManager owner, ExperimentState from, ExperimentState to, ChangeType changeType)
    {
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.changeType = changeType;
    }

    @Override
    public void run()
    {
        TaskExecutor.execute(VariantManager.CLASS_NAME, new NotifyListenersTask(this));
    }
}
