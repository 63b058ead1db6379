package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Forwards tracking calls to the owning ExperimentManager3.
 */
public class TrackingCallback extends AbstractListener implements TrackingListener {
    final ExperimentManager3 experimentManager;

    public TrackingCallback(ExperimentManager3 experimentManager) {
        super(experimentManager);
        this.experimentManager = experimentManager;
    }

    @Override
    public void recordEvent(final String name, final String value) {
        ExperimentManager3.access$600(experimentManager, source, name, value);
    }

    @Override
    public void recordScreen(final String name) {
        ExperimentManager3.access$700(experimentManager, source, name);
    }

    @Override
    public void recordBatch(final List<Constants> list) {
        ExperimentManager3.access$900(experimentManager, source, list);
    }

    @Override
    public void recordJsonBatch(final List<JSONObject> list) {
        ExperimentManager3.access$1000(experimentManager, source, list);
    }
}
