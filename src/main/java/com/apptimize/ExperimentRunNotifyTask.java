package com.apptimize;

class ExperimentRunNotifyTask extends Counter {
    final Apptimize.OnExperimentRunListener listener;
    final Experiment experiment;
    final boolean firstRun;
    final ExperimentManager experimentController;

    ExperimentRunNotifyTask(ExperimentManager experimentController1, Apptimize.OnExperimentRunListener onExperimentRunListener, Experiment exp, boolean firstRun1) {
        this.experimentController = experimentController1;
        this.listener = onExperimentRunListener;
        this.experiment = exp;
        this.firstRun = firstRun1;
    }

    @Override
    public void run() {
        this.listener.onExperimentRun(this.experiment.getExperimentName(), this.experiment.getVariantName(), this.firstRun);
    }
}
