/*
 * Forwards the created, started and destroyed events to the ActivityTracker. It handles the
 * stopped event itself, by removing the Activity from the tracker's set of started activities.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Bundle;

// Feeds the Activity lifecycle events to the tracker; the app is in the background once no Activity is started.
class LifecycleCallbacks extends ActivityCallbacks {
    final ActivityTracker tracker;

    LifecycleCallbacks(final ActivityTracker tracker, final Placeholder placeholder) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        tracker.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        final boolean empty;
        // The removal and the emptiness check happen as one step under the tracker's lock;
        // scheduleBackground is called only after that lock is released.
        synchronized (tracker) {
            tracker.startedActivities.remove(activity);
            empty = tracker.startedActivities.isEmpty();
        }
        if (empty) {
            tracker.scheduleBackground(false);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.forgetActivity(activity);
    }
}
