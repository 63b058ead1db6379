/*
 * Remembers the last variant seen by accept, which never rejects, so that isExcluded can then
 * judge that variant against the forced ids.
 */
package com.apptimize;

import java.util.Set;

/**
 * The forced variant ids; while any are forced, the variants not among them are excluded.
 */
class IdSet extends MatchCriteria {
    private final Set<Long> ids;
    private Experiment variant;

    IdSet(Set<Long> ids) {
        this.ids = ids;
    }

    @Override
    public boolean accept(Experiment variant) {
        this.variant = variant;
        return true;
    }

    boolean isActive() {
        return !this.ids.isEmpty();
    }

    boolean isExcluded() {
        // With ids {5}, variant 7 is excluded and variant 5 is kept; empty ids, or no variant seen
        // yet, exclude nothing.
        return isActive() && this.variant != null && !this.ids.contains(this.variant.getId());
    }
}
