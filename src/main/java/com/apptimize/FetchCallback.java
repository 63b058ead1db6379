/*
 * Takes a download's outcome: success marks the sync manager as having received a response and
 * processes it, with the task's urls hash, on the calling thread; failure and error only log a
 * warning.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class FetchCallback {
    final FetchUrlsTask task;

    FetchCallback(FetchUrlsTask task) {
        this.task = task;
    }

    void onSuccess(JSONObject response, HttpURLConnection connection) {
        ConfigSyncManager.instance.received = true;
        // run is called directly, so processing happens before onSuccess returns.
        new ResponseProcessTask(ConfigSyncManager.instance, response, connection, task.urlsHash).run();
    }

    void onFailure(int status, String label) {
        Logger.warning(ConfigSyncManager.TAG, "Download failed: " + status + " " + label);
    }

    void onError(Exception e) {
        Logger.warning(ConfigSyncManager.TAG, "Download failed", e);
    }
}
