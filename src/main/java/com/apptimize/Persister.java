/*
 * schedule and scheduleNow arm a one-shot timer on EventPriority.scheduler. When the timer fires,
 * uploadOnWorker hands upload to the environment's worker, which calls save and through it the
 * attached manager's sendPendingEvents. send and postBody build the request body and post it. stop
 * cancels the timer and makes save and any later scheduling do nothing, and save does nothing
 * until attach has been called.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Uploads the pending results: soon after each change, at once on request, on the worker thread.
class Persister {
    private static final String TAG = Persister.class.getSimpleName();
    private static final long DELAY_MILLIS = 10000L;
    private static final int TIMEOUT_MILLIS = 15000;

    private final SdkEnvironment environment;
    private ExperimentManager manager;
    /**
     * The pending timer; only one is kept at a time.
     */
    private ScheduledFuture<?> scheduled;
    private boolean stopped;

    private final Runnable upload = new Runnable() {
        @Override
        public void run() {
            save();
        }
    };

    /**
     * The scheduler thread only passes the upload on to the worker, which keeps the network work
     * off the scheduler thread.
     */
    private final Runnable uploadOnWorker = new Runnable() {
        @Override
        public void run() {
            environment.getWorker().execute(upload);
        }
    };

    Persister(SdkEnvironment environment) {
        this.environment = environment;
    }

    synchronized void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    void schedule() {
        scheduleUpload(DELAY_MILLIS);
    }

    void scheduleNow() {
        scheduleUpload(0);
    }

    // Keeps an upload already due sooner; a sooner one replaces a later one.
    private synchronized void scheduleUpload(long delayMillis) {
        if (stopped) {
            return;
        }
        if (scheduled != null && !scheduled.isDone()) {
            // For example, an upload due in 3 s stays when schedule() asks for 10 s, while
            // scheduleNow() cancels it and schedules a new one at 0.
            if (scheduled.getDelay(TimeUnit.MILLISECONDS) <= delayMillis) {
                return;
            }
            // cancel(false) lets an upload that is already running finish.
            scheduled.cancel(false);
        }
        scheduled = EventPriority.scheduler.schedule(uploadOnWorker, delayMillis, TimeUnit.MILLISECONDS);
    }

    // Uploads now, on the calling thread.
    void save() {
        ExperimentManager current;
        synchronized (this) {
            // The manager is read under the lock, but sendPendingEvents is called after the lock
            // is released, so a slow upload does not block schedule or stop.
            current = stopped ? null : manager;
        }
        if (current != null) {
            current.sendPendingEvents();
        }
    }

    synchronized void stop() {
        stopped = true;
        if (scheduled != null) {
            scheduled.cancel(false);
        }
    }

    // Posts the results to the first of the upload addresses that takes them.
    // @return the connection that took them, or null
    HttpURLConnection send(List urls, ExperimentRoot root, ResultsV3 snapshot, Map<String, Object> pendingAttributes,
                           Map<String, Object> attributes, long lastVersion, List enrollments, ExperimentState state) {
        String body;
        try {
            JSONObject json = new JSONObject();
            UserIdentity identity = environment.getUserIdentity();
            json.put("userId", identity.getUserId());
            json.put("anonymousId", identity.getAnonymousId());
            json.put("lastVersion", lastVersion);
            json.put("results", snapshot.toJson());
            json.put("attributes", new JSONObject(attributes));
            json.put("pendingAttributes", new JSONObject(pendingAttributes));
            json.put("enrollments", new JSONArray(enrollments));
            // Without a state, the enrolledIds field is left out of the body.
            if (state != null) {
                json.put("enrolledIds", new JSONArray(state.getEnrolledIds()));
            }
            // The body is built once and reused for every address.
            body = json.toString();
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot build the upload", e);
            return null;
        }
        for (Object url : urls) {
            HttpURLConnection connection = postBody(String.valueOf(url), body);
            if (connection != null) {
                // The caller gets this connection still open and must read it and disconnect it.
                return connection;
            }
        }
        return null;
    }

    static HttpURLConnection postBody(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each get up to 15 s, so one address can take about 30 s of
            // timeouts before the next one is tried.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Only a 2xx answer counts. Any other code, or an IOException such as a malformed URL
            // or a timeout, leads to disconnect and a null result.
            if (code >= 200 && code < 300) {
                return connection;
            }
            Logger.warning(TAG, "Upload to " + url + " answered " + code);
        } catch (IOException e) {
            Logger.warning(TAG, "Upload to " + url + " failed", e);
        }
        if (connection != null) {
            connection.disconnect();
        }
        return null;
    }
}
