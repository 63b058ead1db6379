/*
 * A launch counts as a foreground event, and each foreground event calls refreshExperiments with
 * two empty maps; background events are ignored.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;

// Re-evaluates the experiments whenever the app comes to the foreground.
class ObservableListener implements AppStateListener {
    final ExperimentManager manager;

    ObservableListener(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLaunch(Activity activity) {
        onForeground(activity);
    }

    @Override
    public void onForeground(Activity activity) {
        // Collections.EMPTY_MAP is immutable and shared, so refreshExperiments must not write to
        // these maps.
        manager.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }

    @Override
    public void onBackground() {
    }
}
