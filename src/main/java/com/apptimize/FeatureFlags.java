/*
 * Holds the last evaluated flags in a read-only map that evaluateFlags replaces whole; both
 * methods synchronize on the instance, so a reader gets either the old map or the new one.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// The feature flags: each flag condition of the config, evaluated against the targeting context.
public class FeatureFlags {
    private Map<String, Boolean> flags = Collections.emptyMap();

    // A flag's last value goes into its own evaluation, so a flag can hold it.
    public synchronized void evaluateFlags(List<BooleanCondition> conditions, ExperimentContext context) {
        Map<String, Boolean> evaluated = new HashMap<String, Boolean>();
        for (BooleanCondition condition : conditions) {
            Boolean value = condition.evaluate(context, flags);
            // A condition that gives null leaves its key out, so getFlags has no entry for it
            // rather than false.
            if (value != null) {
                evaluated.put(condition.getKey(), value);
            }
        }
        // Keys not produced in this round disappear, even ones that were set before.
        flags = Collections.unmodifiableMap(evaluated);
    }

    public synchronized Map<String, Boolean> getFlags() {
        return flags;
    }
}
