package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class EventNameFilter extends VariantFilter {
    private Contextual contextual;

    private final Set<String> seenNames = new HashSet<String>();

    private IdSet idSet;

    public EventNameFilter() {
    }

    @Override
    public boolean accept(final AbVariant variant) {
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
