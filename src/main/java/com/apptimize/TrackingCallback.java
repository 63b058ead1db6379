/*
 * Hands each tracking call to the matching static TrackingManager method, together with the
 * manager given at construction and the source field inherited from AbstractListener, and keeps no
 * state beyond those.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/**
 * Forwards tracking calls to the owning TrackingManager.
 */
public class TrackingCallback extends AbstractListener implements TrackingListener {
    /**
     * The same manager is also passed to the parent constructor; this field is the one handed to
     * each forwarded call.
     */
    final TrackingManager experimentManager;

    public TrackingCallback(TrackingManager experimentManager) {
        super(experimentManager);
        this.experimentManager = experimentManager;
    }

    @Override
    public void recordEvent(final String name, final String value) {
        TrackingManager.recordEvent(experimentManager, source, name, value);
    }

    @Override
    public void recordScreen(final String name) {
        TrackingManager.recordScreen(experimentManager, source, name);
    }

    @Override
    public void recordBatch(final List<Constants> list) {
        TrackingManager.recordBatch(experimentManager, source, list);
    }

    @Override
    public void recordJsonBatch(final List<JSONObject> list) {
        TrackingManager.recordJsonBatch(experimentManager, source, list);
    }
}
