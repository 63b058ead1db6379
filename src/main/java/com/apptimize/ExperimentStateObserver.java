/*
 * prepare and process do the same work. For ConfigEvent metadata it evaluates which list urls the
 * conditions need under the current context, prunes the manager to those, and fetches each url
 * still missing through one RequestDispatcher; a shared countdown runs the callback after the last
 * fetch answers. Any other metadata runs the callback at once.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

// Before metadata is applied: keeps the lists that its conditions name, drops the others, and
// downloads the missing ones; the callback runs once all are in.
class ExperimentStateObserver implements EventTarget {
    private final UrlListManager manager;
    private final RequestDispatcher dispatcher;

    /**
     * The placeholder is not kept.
     */
    ExperimentStateObserver(UrlListManager manager, Placeholder placeholder) {
        this.manager = manager;
        this.dispatcher = new RequestDispatcher(manager);
    }

    @Override
    public void prepare(MetaData metaData, BaseTask callback) {
        process(metaData, callback);
    }

    @Override
    public void process(MetaData metaData, BaseTask callback) {
        // Other metadata skips the step, and the callback runs at once on this thread.
        if (!(metaData instanceof ConfigEvent)) {
            callback.run();
            return;
        }
        Set<String> urls = UrlListManager.evaluate((ConfigEvent) metaData, manager.contextSource.getValue());
        // Pruning comes first, so the missing set below is measured against the kept lists only.
        UrlListManager.retainExperiments(manager, urls);
        final Set<String> missing = new HashSet<>(urls);
        // Example: needing a, b and c with a already held leaves b and c, so two fetches and a
        // count of two.
        missing.removeAll(manager.getExperiments().keySet());
        if (missing.isEmpty()) {
            callback.run();
            return;
        }
        final BaseTask done = callback;
        // Counts down once per fetch answer and runs the callback on the last; synchronized so the
        // count stays right if answers arrive on different threads.
        BaseTask fetched = new BaseTask() {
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
