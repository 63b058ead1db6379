package com.apptimize;

class AttributesUpdateTask extends Counter {
    final Counter completionCallback;
    final ExperimentManager experimentManager;
    final boolean needAttributesUpdateEntry;
    final ResultsV3 results;

    AttributesUpdateTask(ExperimentManager experimentManager, boolean needAttributesUpdateEntry, ResultsV3 results, Counter completionCallback) {
        this.experimentManager = experimentManager;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.results = results;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ExperimentManager.access$800(this.experimentManager, this.needAttributesUpdateEntry, this.results);
        this.completionCallback.run();
    }
}
