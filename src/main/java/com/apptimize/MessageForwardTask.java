package com.apptimize;

class MessageForwardTask extends Counter
{
    final ExperimentState from;
    final ExperimentState to;
    final ChangeType onOtherProcess;
    final VariantManager owner;

    MessageForwardTask(VariantManager owner, ExperimentState from, ExperimentState to, ChangeType onOtherProcess)
    {
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }

    @Override
    public void run()
    {
        TaskExecutor.execute(VariantManager.CLASS_NAME, new NotifyListenersTask(this));
    }
}
