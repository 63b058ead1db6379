/*
 * Default NodeVisitor that accepts everything. Visits of experiment definitions and variants are
 * routed to acceptExperiment and accept, which subclasses override to reject nodes; features and
 * conditions always pass.
 */
package com.apptimize;

public abstract class VariantFilter implements NodeVisitor {
    public VariantFilter() {
    }

    public boolean accept(Experiment variant) {
        return true;
    }

    public boolean acceptExperiment(ExperimentDefinition definition) {
        return true;
    }

    @Override
    public boolean visit(ExperimentDefinition definition) {
        return acceptExperiment(definition);
    }

    @Override
    public boolean visit(Experiment variant) {
        return accept(variant);
    }

    @Override
    public boolean visit(FeatureDefinition feature) {
        return true;
    }

    @Override
    public boolean visit(BooleanCondition condition) {
        return true;
    }
}
