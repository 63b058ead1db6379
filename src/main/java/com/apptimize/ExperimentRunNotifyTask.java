/*
 * Tells an experiment-run listener that an experiment ran, passing the experiment's name, its
 * variant name and whether this was the first run.
 */
package com.apptimize;

class ExperimentRunNotifyTask extends BaseTask {
    final Apptimize.OnExperimentRunListener listener;
    final Experiment experiment;
    final boolean firstRun;
    final ExperimentManager manager;

    ExperimentRunNotifyTask(ExperimentManager manager, Apptimize.OnExperimentRunListener onExperimentRunListener, Experiment experiment, boolean firstRun) {
        this.manager = manager;
        this.listener = onExperimentRunListener;
        this.experiment = experiment;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // The names are read from the experiment when the task runs, not when it is built.
        this.listener.onExperimentRun(this.experiment.getExperimentName(), this.experiment.getVariantName(), this.firstRun);
    }
}
