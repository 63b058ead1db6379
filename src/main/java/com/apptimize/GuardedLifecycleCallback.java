/*
 * Wraps an AppStateListener so that each lifecycle callback is dropped while the SessionCache gate
 * reports active. When the gate is inactive, the event goes to the delegate, and if the gate
 * became active during that call, debug logging starts. A null gate forwards every event and never
 * starts logging.
 */
package com.apptimize;

import android.app.Activity;

class GuardedLifecycleCallback implements AppStateListener {
    private final AppStateListener delegate;
    private final SessionCache gate;

    public GuardedLifecycleCallback(SessionCache session, AppStateListener listener) {
        this.gate = session;
        this.delegate = listener;
    }

    @Override // com.apptimize.AppStateListener
    public void onBackground() {
        if (this.gate != null && this.gate.isActive()) {
            return;
        }
        this.delegate.onBackground();
        // This second check catches activation during the delegate call, since the guard above
        // ensured the gate was inactive beforehand.
        if (this.gate != null && this.gate.isActive()) {
            Apptimize.startDebugLogging();
        }
    }

    @Override // com.apptimize.AppStateListener
    public void onForeground(Activity activity) {
        if (this.gate != null && this.gate.isActive()) {
            return;
        }
        this.delegate.onForeground(activity);
        if (this.gate != null && this.gate.isActive()) {
            Apptimize.startDebugLogging();
        }
    }

    @Override // com.apptimize.AppStateListener
    public void onLaunch(Activity activity) {
        if (this.gate != null && this.gate.isActive()) {
            return;
        }
        this.delegate.onLaunch(activity);
        if (this.gate != null && this.gate.isActive()) {
            Apptimize.startDebugLogging();
        }
    }
}
