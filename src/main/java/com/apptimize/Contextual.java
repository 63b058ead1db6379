package com.apptimize;

/**
 * Targeting of the experiment being visited: the AND of the condition nodes seen since it began.
 */
class Contextual extends MatchCriteria {
    private final ExperimentContext context;
    private Boolean result = Boolean.TRUE;

    Contextual(ExperimentContext context) {
        this.context = context;
    }

    @Override
    public boolean acceptExperiment(ExperimentDefinition definition) {
        this.result = Boolean.TRUE;
        return true;
    }

    @Override
    public boolean visit(BooleanCondition condition) {
        if (this.result != Boolean.FALSE) {
            Boolean value = condition.evaluate(this.context, this.context.getFlags());
            this.result = value == null ? null : (value ? this.result : Boolean.FALSE);
        }
        return true;
    }

    boolean isMatched() {
        return this.result == Boolean.TRUE;
    }

    // Not targeted: nothing to report.
    boolean isQuiet() {
        return this.result == Boolean.FALSE;
    }

    // Targeting undetermined.
    boolean isSuppressed() {
        return this.result == null;
    }
}
