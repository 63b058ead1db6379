package com.apptimize;

import java.util.HashSet;
import java.util.Set;

// Before metadata is applied: keeps the lists that its conditions name, drops the others, and
// downloads the missing ones; the callback runs once all are in.
class ExperimentStateObserver implements EventTarget {
    private final ExperimentManager2 manager;
    private final RequestDispatcher dispatcher;

    ExperimentStateObserver(ExperimentManager2 manager, Placeholder placeholder) {
        this.manager = manager;
        this.dispatcher = new RequestDispatcher(manager);
    }

    @Override
    public void prepare(MetaData metaData, Counter callback) {
        process(metaData, callback);
    }

    @Override
    public void process(MetaData metaData, Counter callback) {
        if (!(metaData instanceof ConfigEvent)) {
            callback.run();
            return;
        }
        Set<String> urls = ExperimentManager2.evaluate((ConfigEvent) metaData, manager.listener.getValue());
        ExperimentManager2.retainExperiments(manager, urls);
        final Set<String> missing = new HashSet<>(urls);
        missing.removeAll(manager.getExperiments().keySet());
        if (missing.isEmpty()) {
            callback.run();
            return;
        }
        final Counter done = callback;
        Counter fetched = new Counter() {
            private int left = missing.size();

            @Override
            public synchronized void run() {
                if (--left == 0) {
                    done.run();
                }
            }
        };
        for (String url : missing) {
            dispatcher.fetch(url, fetched);
        }
    }
}
