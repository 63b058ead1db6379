/*
 * start() puts a PollRetryTask on EventPriority.scheduler at once. poll() runs a fetch over the
 * configured URLs on the calling thread and reports through the shared received flag.
 * handlePollFailure passes failures on to the VariantManager. scheduleNextPoll queues another
 * PollRetryTask after pollInterval, but only while the static polling switch is on. The static
 * instance field always points at the most recently constructed manager.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Polls the config server: downloads the config, hands it to the results handler, then schedules the next poll.
public class ConfigSyncManager {
    static final String TAG = ConfigSyncManager.class.getSimpleName();
    private static volatile boolean enabled;
    private static volatile boolean polling = true;
    /**
     * Replaced by every constructor call, so it refers to the last manager built.
     */
    static ConfigSyncManager instance;

    interface Preprocessor {
        void process(JSONObject response);

        boolean shouldAbort();
    }

    Preprocessor preprocessor;
    final SdkEnvironment environment;
    final ExperimentManager resultsHandler;
    private final VariantManager variantManager;
    private final ApiClient apiClient;
    private final List<String> urls;
    private final long pollInterval;
    /**
     * poll() clears this before the fetch and returns it afterwards, so whatever sets it during
     * the fetch decides poll's result.
     */
    volatile boolean received;

    public ConfigSyncManager(SdkEnvironment env, ApiClient apiClient, ExperimentManager resultsHandler, VariantManager variantManager, List<String> urls, long pollInterval) {
        this.environment = env;
        this.apiClient = apiClient;
        this.resultsHandler = resultsHandler;
        this.variantManager = variantManager;
        this.urls = urls;
        this.pollInterval = pollInterval;
        instance = this;
    }

    static void setEnabled(boolean enabled) {
        ConfigSyncManager.enabled = enabled;
    }

    static void setPolling(boolean polling) {
        ConfigSyncManager.polling = polling;
    }

    public void start() {
        // The first poll runs as soon as the scheduler gets to it, without waiting pollInterval.
        EventPriority.scheduler.execute(new PollRetryTask(this, environment));
    }

    boolean poll() {
        received = false;
        // run() is called directly rather than scheduled, so the fetch finishes before received is
        // read; the task's key is the URL list's hash code.
        new FetchUrlsTask(urls, apiClient, String.valueOf(urls.hashCode())).run();
        return received;
    }

    void handlePollFailure() {
        variantManager.handleFailure();
    }

    void scheduleNextPoll() {
        // After setPolling(false), calls here schedule nothing, but a task that is already
        // scheduled still runs.
        if (polling) {
            EventPriority.scheduler.schedule(new PollRetryTask(this, environment), pollInterval, TimeUnit.MILLISECONDS);
        }
    }
}
