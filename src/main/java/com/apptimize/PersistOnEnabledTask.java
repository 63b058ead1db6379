package com.apptimize;

final class PersistOnEnabledTask extends Counter {
    final ConfigProvider environment;
    final Persister persister;

    PersistOnEnabledTask(ConfigProvider environment2, Persister persister2) {
        this.environment = environment2;
        this.persister = persister2;
    }

    @Override
    public void run() {
        if (this.environment.getState().isEnabled()) {
            this.persister.save();
        }
    }
}
