/*
 * A MatchCriteria whose answer comes from three collaborators that must be set through the setters
 * beforehand; idSet is always consulted, while contextual and mapper are reached only when idSet
 * is inactive.
 */
package com.apptimize;

// Decides whether the user gets the variant being visited: while variants are forced, the forced ones;
// otherwise the one the Mapper picked, in an experiment whose targeting holds.
class Reducer extends MatchCriteria {
    private Mapper mapper;
    private Contextual contextual;
    private IdSet idSet;

    void setMapper(Mapper mapper) {
        this.mapper = mapper;
    }

    void setContextual(Contextual contextual) {
        this.contextual = contextual;
    }

    void setIdSet(IdSet idSet) {
        this.idSet = idSet;
    }

    boolean isEnabled() {
        // An active id set overrides targeting and the Mapper's pick: the answer is then just
        // whether this variant is not excluded.
        if (idSet.isActive()) {
            return !idSet.isExcluded();
        }
        return contextual.isMatched() && mapper.isSelected();
    }
}
