/*
 * Reports a test run to a listener, turning the stored boolean into the IsFirstTestRun enum: true
 * becomes YES and false becomes NO. The flag is fixed when the task is built, so the listener gets
 * the value from that moment. The listener is called on whichever thread runs the task.
 */
package com.apptimize;

class TestRunNotifyTask extends BaseTask
{
    final boolean firstRun;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final ExperimentManager manager;

    TestRunNotifyTask(ExperimentManager manager,
                      Apptimize.OnTestRunListener listener,
                      ApptimizeTestInfo testInfo,
                      boolean firstRun)
    {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }
    @Override
    public void run()
    {
        this.listener.onTestRun(this.testInfo,
                                             firstRun
                                                ? Apptimize.IsFirstTestRun.YES
                                                : Apptimize.IsFirstTestRun.NO);
    }
}
