/*
 * When run, on whatever thread runs it, only tells the tracker to notify background.
 */
package com.apptimize;

class BackgroundTask extends BaseTask {
    final ActivityTracker tracker;

    BackgroundTask(final ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.notifyBackground();
    }
}
