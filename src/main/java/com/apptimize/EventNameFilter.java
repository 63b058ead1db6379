/*
 * A variant filter that records experiment names in a set while accepting every variant, since
 * each return is true. A name is recorded when idSet is active and excluded, or when idSet is
 * inactive and contextual is not matched. With idSet excluded and JobState.mode not 0, the same
 * name is added twice, which the set collapses.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class EventNameFilter extends VariantFilter {
    private Contextual contextual;

    private final Set<String> seenNames = new HashSet<String>();

    private IdSet idSet;

    public EventNameFilter() {
    }

    void setIdSet(final IdSet idSet) {
        this.idSet = idSet;
    }

    void setContextual(final Contextual contextual) {
        this.contextual = contextual;
    }

    /**
     * This returns the live set itself, so later accept calls keep changing what a caller holds.
     */
    Set<String> getEventNames() {
        return seenNames;
    }

    @Override
    public boolean accept(final Experiment variant) {
            if (idSet.isActive()) {
                final boolean isExcluded = idSet.isExcluded();
                if (isExcluded) {
                    seenNames.add(variant.getExperimentName());
                    if (JobState.mode == 0) {
                        return true;
                    }
                } else {
                    return true;
                }
            }

            if (contextual.isMatched()) {
                return true;
            }

        seenNames.add(variant.getExperimentName());
        return true;
    }
}
