/*
 * Runs a BaseTask as a Runnable and catches every Throwable it throws, logging it, so nothing
 * escapes run to the thread running it.
 */
package com.apptimize;

class ActionRunnable implements Runnable {
    private static final String TAG = ActionRunnable.class.getSimpleName();
    final BaseTask action;

    ActionRunnable(BaseTask action) {
        this.action = action;
    }

    @Override
    public void run() {
        try {
            action.run();
        } catch (Throwable t) {
            Logger.error(TAG, "Action failed", t);
        }
    }
}
