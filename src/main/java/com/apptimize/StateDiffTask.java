/*
 * Each callback forwards at once to the ExperimentManager given at construction, passing the
 * unenrollment reason on unchanged; the class keeps no state of its own.
 */
package com.apptimize;

// Tells the app's listeners of the tests entered and left between two states.
class StateDiffTask implements UnenrollmentListener {
    final ExperimentManager manager;

    StateDiffTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUnenrolled(Experiment experiment, Apptimize.UnenrollmentReason reason) {
        manager.notifyUnenrolled(experiment, reason);
    }

    @Override
    public void onEnrolled(Experiment experiment) {
        manager.notifyEnrolled(experiment);
    }
}
