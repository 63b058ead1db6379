/*
 * Tells each of the client's apply listeners that changes were applied, passing the client's
 * activeChanges as they stand when this task runs.
 */
package com.apptimize;

class ListenerNotifyTask extends BaseTask {
    final ApplyChangesTask applyChangesTask;

    ListenerNotifyTask(final ApplyChangesTask applyChangesTask) {
        this.applyChangesTask = applyChangesTask;
    }

    @Override
    public void run() {
        for (final ApplyListener applyListener : applyChangesTask.client.getApplyListeners()) {
            applyListener.onChangesApplied(applyChangesTask.client.activeChanges);
            // A non-zero loopFlag stops notification after the first listener.
            if (ApptimizeClient.loopFlag != 0) {
                break;
            }
        }
    }
}
