package com.apptimize;

// Tells the app's listeners of the tests entered and left between two states.
class StateDiffTask implements UnenrollmentListener {
    final ExperimentManager manager;

    StateDiffTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUnenrolled(Experiment experiment, Apptimize.UnenrollmentReason reason) {
        ExperimentManager.access$700(manager, experiment, reason);
    }

    @Override
    public void onEnrolled(Experiment experiment) {
        ExperimentManager.access$600(manager, experiment);
    }
}
