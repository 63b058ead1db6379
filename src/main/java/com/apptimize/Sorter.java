/*
 * acceptExperiment records the current experiment, and accept merges that experiment's config. For
 * this reason acceptExperiment must be called before accept for each experiment.
 */
package com.apptimize;

// Merges the config of each experiment the user enters over the defaults.
class Sorter extends VariantFilter {
    private final ConfigBuilder configBuilder;
    private Reducer reducer;
    private ExperimentDefinition experiment;

    Sorter(ConfigBuilder configBuilder) {
        this.configBuilder = configBuilder;
    }

    /**
     * Must be set before accept is first called, because accept reads it without a null check.
     */
    void setReducer(Reducer reducer) {
        this.reducer = reducer;
    }

    @Override
    public boolean acceptExperiment(ExperimentDefinition definition) {
        experiment = definition;
        return true;
    }

    @Override
    public boolean accept(Experiment variant) {
        // Both methods always return true, so this filter never drops anything; only the merge
        // depends on the reducer.
        if (reducer.isEnabled()) {
            configBuilder.merge(experiment.getConfig());
        }
        return true;
    }
}
