package com.apptimize;

class AttributesUpdateTask extends Counter {
    final Counter completionCallback;
    final ExperimentManager experimentController;
    final boolean needAttributesUpdateEntry;
    final ResultsV3 results;

    AttributesUpdateTask(ExperimentManager experimentController1, boolean needAttributesUpdateEntry1, ResultsV3 results2, Counter completionCallback2) {
        this.experimentController = experimentController1;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry1;
        this.results = results2;
        this.completionCallback = completionCallback2;
    }

    @Override
    public void run() {
        ExperimentManager.access$800(this.experimentController, this.needAttributesUpdateEntry, this.results);
        this.completionCallback.run();
    }
}
