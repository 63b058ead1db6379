package com.apptimize;

class MessageForwardTask extends Counter
{
    final ExperimentState from;
    final ExperimentState to;
    final ChangeType2 onOtherProcess;
    final VariantManager owner;

    MessageForwardTask(VariantManager owner, ExperimentState from, ExperimentState to, ChangeType2 onOtherProcess)
    {
        this.owner = owner;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }

    @Override
    public void run()
    {
        Dispatcher.dispatch(VariantManager.CLASS_NAME, new MessageForwardRunnable(this));
    }
}
