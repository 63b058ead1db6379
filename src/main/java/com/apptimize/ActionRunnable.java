package com.apptimize;

class ActionRunnable implements Runnable {
    private static final String TAG = ActionRunnable.class.getSimpleName();
    final Counter action;

    ActionRunnable(Counter action) {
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
