/*
 * Calls persister.save only if the SDK environment reports enabled at the moment the task runs;
 * otherwise run does nothing.
 */
package com.apptimize;

final class PersistOnEnabledTask extends BaseTask {
    final SdkEnvironment environment;
    final Persister persister;

    PersistOnEnabledTask(SdkEnvironment environment, Persister persister) {
        this.environment = environment;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (this.environment.isEnabled()) {
            this.persister.save();
        }
    }
}
