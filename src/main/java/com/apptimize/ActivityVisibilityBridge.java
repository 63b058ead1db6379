package com.apptimize;

import android.app.Activity;

class ActivityVisibilityBridge implements ActivityStateListener
{
    final EventManager eventManager;
    
    @Override
    public void onStop(final Activity activity) {
        this.eventManager.setForeground(false);
    }
    
    private ActivityVisibilityBridge(final EventManager eventManager) {
        super();
        this.eventManager = eventManager;
    }
    
    @Override
    public void onStart() {
        this.eventManager.setForeground(true);
    }
    
    @Override
    public void onPause(final Activity activity) {
        this.onStop(activity);
    }
    
    ActivityVisibilityBridge(final EventManager eventManager, final RecordEntry recordEntry) {
        this(eventManager);
    }
}
