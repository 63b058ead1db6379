/*
 * Turns app visibility callbacks into the pause state of a shared EventManager: foreground and
 * launch unpause it, and background pauses it.
 */
package com.apptimize;

import android.app.Activity;

class ActivityVisibilityBridge implements AppStateListener
{
    final EventManager eventManager;
    
    @Override
    public void onForeground(final Activity activity) {
        this.eventManager.setPaused(false);
    }
    
    private ActivityVisibilityBridge(final EventManager eventManager) {
        super();
        this.eventManager = eventManager;
    }
    
    @Override
    public void onBackground() {
        this.eventManager.setPaused(true);
    }
    
    @Override
    public void onLaunch(final Activity activity) {
        // A launch is handled exactly like a foreground transition, so it also unpauses the event
        // manager.
        this.onForeground(activity);
    }
    
    ActivityVisibilityBridge(final EventManager eventManager, final Placeholder placeholder) {
        this(eventManager);
    }
}
