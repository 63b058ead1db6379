/*
 * Runs the ten stages of a StartupStages object in fixed order on one thread.
 */
package com.apptimize;

class StartupSequenceTask extends BaseTask {
    final StartupStages stages;

    StartupSequenceTask(StartupStages stages) {
        this.stages = stages;
    }

    @Override
    public void run() {
        int counter = StartupStages.counter;
        stages.firstStage();
        stages.secondStage();
        stages.thirdStage();
        stages.fourthStage();
        stages.fifthStage();
        stages.sixthStage();
        stages.seventhStage();
        stages.eighthStage();
        stages.ninthStage();
        stages.tenthStage();
        // StartupStages.counter goes up by one only when BaseTask.controlFlag is nonzero. An
        // exception from any stage skips this step and all later stages.
        if (BaseTask.controlFlag != 0) {
            counter++;
            StartupStages.counter = counter;
        }
    }
}
