/*
 * Passes through to UrlListManager: getExperiments returns whatever map of URL sets the manager
 * returns, with no copy made here.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

// Gives VariantManager the URL lists that UrlListManager holds.
public class UrlListProvider {
    private final UrlListManager manager;

    UrlListProvider(UrlListManager manager) {
        this.manager = manager;
    }

    Map<String, Set<String>> getExperiments() {
        return manager.getExperiments();
    }
}
