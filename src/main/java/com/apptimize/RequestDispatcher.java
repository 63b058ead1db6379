package com.apptimize;

// Fetches the lists that targeting conditions name, for ExperimentManager2.
class RequestDispatcher {
    final ExperimentManager2 owner;

    RequestDispatcher(ExperimentManager2 owner) {
        this.owner = owner;
    }

    void fetch(String url, Counter callback) {
        owner.executor.submit(new FetchUrlTask(this, url, callback));
    }
}
