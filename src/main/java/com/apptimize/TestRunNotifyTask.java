package com.apptimize;

class TestRunNotifyTask extends BaseTask
{
    final boolean firstRun;
    final Apptimize.OnTestRunListener onTestRunListenerCopy;
    final ApptimizeTestInfo testInfo;
    final ExperimentManager manager;

    TestRunNotifyTask(ExperimentManager manager,
                      Apptimize.OnTestRunListener listenerCopy,
                      ApptimizeTestInfo testInfo,
                      boolean firstRun)
    {
        this.manager = manager;
        this.onTestRunListenerCopy = listenerCopy;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }
    @Override
    public void run()
    {
        this.onTestRunListenerCopy.onTestRun(this.testInfo,
                                             firstRun
                                                ? Apptimize.IsFirstTestRun.YES
                                                : Apptimize.IsFirstTestRun.NO);
    }
}
