package com.apptimize;

final class PersistOnEnabledTask extends Counter {
    final Environment2 environment;
    final Persister persister;

    PersistOnEnabledTask(Environment2 environment2, Persister persister2) {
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
