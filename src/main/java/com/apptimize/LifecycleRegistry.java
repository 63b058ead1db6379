/*
 * Wraps the Application so that callers can register lifecycle callbacks, which go straight to
 * Application.registerActivityLifecycleCallbacks.
 */
package com.apptimize;

import android.app.Application;

// The source of the app's Activity lifecycle events.
public class LifecycleRegistry {
    private final Application application;

    public LifecycleRegistry(Application application) {
        this.application = application;
    }

    void register(Application.ActivityLifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }
}
