package com.apptimize;

import java.util.Map;
import java.util.Set;

// Gives VariantManager the URL lists that UrlListManager holds.
public class SettingsProvider {
    private final UrlListManager manager;

    SettingsProvider(UrlListManager manager) {
        this.manager = manager;
    }

    Map<String, Set<String>> getExperiments() {
        return manager.getExperiments();
    }
}
