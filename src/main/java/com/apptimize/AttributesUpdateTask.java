/*
 * Applies experiments through the ExperimentManager using the stored flag and results, then runs
 * the completion callback on the same thread.
 */
package com.apptimize;

class AttributesUpdateTask extends BaseTask {
    final BaseTask completionCallback;
    final ExperimentManager experimentManager;
    final boolean needAttributesUpdateEntry;
    final ResultsV3 results;

    AttributesUpdateTask(ExperimentManager experimentManager, boolean needAttributesUpdateEntry, ResultsV3 results, BaseTask completionCallback) {
        this.experimentManager = experimentManager;
        this.needAttributesUpdateEntry = needAttributesUpdateEntry;
        this.results = results;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        this.experimentManager.applyExperiments(this.needAttributesUpdateEntry, this.results);
        // The callback runs only after applyExperiments returns normally, so it sees the applied
        // experiments; if applyExperiments throws, the callback is skipped.
        this.completionCallback.run();
    }
}
