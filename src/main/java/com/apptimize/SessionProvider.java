/*
 * Supplies an ExperimentContext by passing each getValue call to the manager's createSnapshot.
 */
package com.apptimize;

public class SessionProvider implements ExperimentContextSource {
    final ExperimentManager manager;

    public SessionProvider(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public ExperimentContext getValue() {
        return this.manager.createSnapshot();
    }
}
