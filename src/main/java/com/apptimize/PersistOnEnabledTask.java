package com.apptimize;

final class PersistOnEnabledTask extends BaseTask {
    final ConfigProvider environment;
    final Persister persister;

    PersistOnEnabledTask(ConfigProvider environment, Persister persister) {
        this.environment = environment;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (this.environment.getState().isEnabled()) {
            this.persister.save();
        }
    }
}
