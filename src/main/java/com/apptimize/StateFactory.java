/*
 * create ignores both arguments and always returns null, so every caller must handle null.
 */
package com.apptimize;

// The snapshot of legacy format-3 metadata: the SDK keeps none.
class StateFactory {
    static ExperimentState create(JsonFileStore store, SdkEnvironment environment) {
        return null;
    }
}
