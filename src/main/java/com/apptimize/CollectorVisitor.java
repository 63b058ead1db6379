/*
 * Gathers conditions while a ConfigEvent walks its experiments and flags; every visit returns
 * true, so it never turns anything down, and variants and feature definitions add nothing.
 */
package com.apptimize;

// Hands the conditions of the experiments' rules and of the feature flags to the collector.
class CollectorVisitor implements NodeVisitor {
    private final UrlCollector collector;

    CollectorVisitor(UrlCollector collector) {
        this.collector = collector;
    }

    @Override
    public boolean visit(ExperimentDefinition definition) {
        for (Rule rule : definition.getRules().getRules()) {
            // Any-conditions are passed as they are, while all-conditions are skipped when null.
            collector.collect(rule.getAnyConditions());
            if (rule.getAllConditions() != null) {
                collector.collect(rule.getAllConditions());
            }
        }
        return true;
    }

    @Override
    public boolean visit(Experiment variant) {
        return true;
    }

    @Override
    public boolean visit(FeatureDefinition feature) {
        return true;
    }

    @Override
    public boolean visit(BooleanCondition condition) {
        collector.collect(condition.getConditions());
        return true;
    }
}
