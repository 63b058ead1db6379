package com.apptimize;

import android.app.Activity;

class GuardedLifecycleCallback implements LifecycleCallback {
    private final LifecycleCallback delegate;
    private final SessionCache gate;

    public GuardedLifecycleCallback(SessionCache session, LifecycleCallback listener) {
        this.gate = session;
        this.delegate = listener;
    }

    @Override // com.apptimize.LifecycleCallback
    public void onPause() {
        if (this.gate != null && this.gate.isActive()) {
            return;
        }
        this.delegate.onPause();
        if (this.gate != null && this.gate.isActive()) {
            SessionMonitor.onSessionActivated();
        }
    }

    @Override // com.apptimize.LifecycleCallback
    public void onResume(Activity activity) {
        if (this.gate != null && this.gate.isActive()) {
            return;
        }
        this.delegate.onResume(activity);
        if (this.gate != null && this.gate.isActive()) {
            SessionMonitor.onSessionActivated();
        }
    }
}
