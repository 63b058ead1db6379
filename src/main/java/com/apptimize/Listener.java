/*
 * applyImmediately tells whether received results should take effect now; state changes pass the
 * old state, the new state and a ChangeType.
 */
package com.apptimize;

// Hears VariantManager's results, result resets and state changes.
interface Listener {
    void onResultsReceived(boolean applyImmediately, ResultsV3 results);

    void onResultsCleared();

    void onVariantSetChanged(ExperimentState oldState, ExperimentState newState, ChangeType changeType);
}
