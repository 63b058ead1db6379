/*
 * collect may be called many times; every id goes into one set, so an id named by several
 * conditions appears once. getCollected returns that live set, not a copy.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Gathers the URLs of the lists that conditions name, for the targeting context.
class UrlCollector {
    private final ExperimentContext context;
    private final Set<String> collected = new HashSet<>();

    UrlCollector(ExperimentContext context) {
        this.context = context;
    }

    void collect(List<Condition> conditions) {
        for (Condition condition : conditions) {
            collected.addAll(condition.collectVariables(context));
        }
    }

    static Set<String> getCollected(UrlCollector collector) {
        return collector.collected;
    }
}
