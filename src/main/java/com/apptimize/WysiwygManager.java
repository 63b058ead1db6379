/*
 * Wraps preview data in a WysiwygActivityCallback that also carries this manager, and hands it to
 * the lifecycle handler's runWithActivity. The callback can reach the client through the manager.
 */
package com.apptimize;

import org.json.JSONObject;

// Applies the dashboard's preview data to the current activity, on its UI thread.
class WysiwygManager {
    final ApptimizeClient client;
    private final ActivityLifecycleHandler scheduler;

    WysiwygManager(ApptimizeClient client, ActivityLifecycleHandler scheduler) {
        this.client = client;
        this.scheduler = scheduler;
    }

    void apply(JSONObject data) {
        scheduler.runWithActivity(new WysiwygActivityCallback(this, data));
    }
}
