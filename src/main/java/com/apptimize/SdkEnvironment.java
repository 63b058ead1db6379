/*
 * Holds the shared objects of one SDK session. The worker, error reporter and runner are each
 * created once per instance and handed out through getters, so every caller shares the same
 * objects.
 */
package com.apptimize;

import java.util.Random;

// The SDK's environment: its worker thread, error reporter, state, settings and user identity.
public class SdkEnvironment {
    public String serverUrl;
    // The dashboard's web socket address (ws:// or wss://); while it is blank no dashboard is paired.
    public String dashboardUrl;
    /**
     * Volatile, so a change made on one thread is seen by isEnabled on other threads without
     * locking; it starts as true.
     */
    volatile boolean enabled = true;
    /**
     * A random id fixed for the life of this instance. nextInt's bound is exclusive, so the id
     * lies in [0, Integer.MAX_VALUE) and is never negative.
     */
    private final int sessionId = new Random().nextInt(Integer.MAX_VALUE);
    private final Worker worker = new Worker();
    private final EventRecorder errorReporter = new EventRecorder();
    private final PropertyStore settings;
    /**
     * Not final and package-visible, so it can be replaced after construction.
     */
    UserIdentity userIdentity;
    private final Runner runner = new Runner();

    public SdkEnvironment(PropertyStore settings, UserIdentity userIdentity) {
        this.settings = settings;
        this.userIdentity = userIdentity;
    }

    /**
     * An inner class, so each call reads the enclosing instance's current userIdentity and sees a
     * replaced identity at once.
     */
    public class Runner {
        public String getAnonymousId() {
            return userIdentity.getAnonymousId();
        }

        public String getUserId() {
            return userIdentity.getUserId();
        }

        /**
         * The priority, not this environment, decides where and when the task runs.
         */
        public void submit(EventPriority priority, BaseTask task) {
            priority.submit(task);
        }
    }

    public Runner getRunner() {
        return runner;
    }

    public Worker getWorker() {
        return worker;
    }

    public EventRecorder getErrorReporter() {
        return errorReporter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getId() {
        return sessionId;
    }

    public PropertyStore getSettings() {
        return settings;
    }

    public UserIdentity getUserIdentity() {
        return userIdentity;
    }
}
