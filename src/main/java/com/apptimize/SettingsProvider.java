package com.apptimize;

import java.util.Map;
import java.util.Set;

// Gives VariantManager the URL lists that ExperimentManager2 holds.
public class SettingsProvider {
    private final ExperimentManager2 manager;

    SettingsProvider(ExperimentManager2 manager) {
        this.manager = manager;
    }

    Map<String, Set<String>> getExperiments() {
        return manager.getExperiments();
    }
}
