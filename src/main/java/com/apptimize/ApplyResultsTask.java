/*
 * Applies newly fetched experiment state on the VariantManager unless the state already held is
 * newer, then runs an optional completion callback. The new root is saved to the current state
 * before prepareNewState rebuilds variants from the new config, previous results, forced variants
 * and the filter context stamped with this task's sequence number.
 */
package com.apptimize;

import java.util.Set;

class ApplyResultsTask extends BaseTask {
    final VariantManager outer;

    final int sequenceNumber;

    final ExperimentRoot newMetaMetaData;

    final ConfigEvent newMetaData;

    final ResultsV3 previousResultsV3;

    final Set variantsForced;

    final boolean variantsForcedShowHotfixes;

    final ExperimentContext filterState;

    final BaseTask completionCallback;

    ApplyResultsTask(final VariantManager outer, final int sequenceNumber, final ExperimentRoot newMetaMetaData, final ConfigEvent newMetaData, final ResultsV3 previousResultsV3, final Set variantsForced, final boolean variantsForcedShowHotfixes, final ExperimentContext filterState, final BaseTask completionCallback) {
        this.outer = outer;
        this.sequenceNumber = sequenceNumber;
        this.newMetaMetaData = newMetaMetaData;
        this.newMetaData = newMetaData;
        this.previousResultsV3 = previousResultsV3;
        this.variantsForced = variantsForced;
        this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
        this.filterState = filterState;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        final ExperimentRoot current = this.outer.getCurrentEvent();
        // The task returns early, skipping the callback too, when the current event's metadata
        // type is above this task's sequence number and the event came from the running SDK
        // version. A null current event, or a missing or different SDK version, lets the new state
        // through.
        if (current != null && current.getMetaData().getType() > this.sequenceNumber && current.getSdkVersion() != null && Utils.getVersion().equals(current.getSdkVersion())) {
            return;
        }
        this.outer.currentState.save(this.newMetaMetaData);
        this.outer.prepareNewState(this.newMetaData, this.previousResultsV3, this.newMetaMetaData, this.variantsForced, this.variantsForcedShowHotfixes, this.filterState.withVersion(this.sequenceNumber));
        if (this.completionCallback != null) {
            this.completionCallback.run();
        }
    }
}
