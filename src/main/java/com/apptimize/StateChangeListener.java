/*
 * Forwards result and variant-set events to an ExperimentManager. New results reload the
 * experiments, and cleared results fire both listener notifications. A set change may reset the
 * notifier and report a diff.
 */
package com.apptimize;

class StateChangeListener implements Listener {
    final ExperimentManager controller;

    StateChangeListener(final ExperimentManager controller) {
        this.controller = controller;
    }

    @Override
    public void onResultsReceived(final boolean applyImmediately, final ResultsV3 results) {
        controller.reloadExperiments(applyImmediately, results);
    }

    @Override
    public void onResultsCleared() {
        controller.notifyListenersAsync();
        controller.notifyExperimentsProcessedListeners();
    }

    @Override
    public void onVariantSetChanged(final ExperimentState addedSet, final ExperimentState removedSet, final ChangeType changeType) {
        // A CLEARED change that has a previous set resets the notifier before any diff is
        // reported.
        if (removedSet != null && changeType == ChangeType.CLEARED) {
            controller.notifier.reset();
        }

        // Skip reporting when the removed set's context is not an Apptimize one.
        if (!(removedSet != null && !removedSet.getRoot().isApptimizeContext())) {

            // A null removedSet always passes the check above, and SILENT changes are never
            // diffed.
            if (changeType != ChangeType.SILENT) {
                controller.diffAndNotify(addedSet, removedSet);
            }
        }
    }
}
