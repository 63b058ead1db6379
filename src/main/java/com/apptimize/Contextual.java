/*
 * Evaluates every rule of a definition against the stored context with three-valued logic, where
 * null means unknown. acceptExperiment always returns true and leaves the verdict in result, so
 * callers read isMatched, isQuiet or isSuppressed after visiting.
 */
package com.apptimize;

/**
 * Targeting of the experiment being visited: all its rules must hold (true, false, or null when undetermined).
 */
class Contextual extends MatchCriteria {
    private final ExperimentContext context;
    private Boolean result = Boolean.TRUE;

    Contextual(ExperimentContext context) {
        this.context = context;
    }

    @Override
    public boolean acceptExperiment(ExperimentDefinition definition) {
        // Reset on each call, so the verdict covers only the last definition visited; a definition
        // with no rules leaves it TRUE.
        this.result = Boolean.TRUE;
        for (Rule rule : definition.getRules().getRules()) {
            Boolean any = Boolean.FALSE;
            for (Condition condition : rule.getAnyConditions()) {
                any = or(any, condition.evaluate(this.context));
            }
            // With no all-conditions list, or an empty one, all stays TRUE, so the rule holds
            // whatever the any-conditions give.
            Boolean all = Boolean.TRUE;
            if (rule.getAllConditions() != null) {
                for (Condition condition : rule.getAllConditions()) {
                    all = and(all, condition.evaluate(this.context));
                }
            }
            // A rule holds if its any side or its all side holds. Example: any null and all FALSE
            // give null, and result becomes null unless some rule is FALSE.
            this.result = and(this.result, or(any, all));
        }
        return true;
    }

    /**
     * FALSE beats unknown: and(null, FALSE) is FALSE, while and(null, TRUE) is null.
     */
    private static Boolean and(Boolean first, Boolean second) {
        if (Boolean.FALSE.equals(first) || Boolean.FALSE.equals(second)) {
            return Boolean.FALSE;
        }
        return first == null || second == null ? null : Boolean.TRUE;
    }

    /**
     * TRUE beats unknown: or(null, TRUE) is TRUE, while or(null, FALSE) is null.
     */
    private static Boolean or(Boolean first, Boolean second) {
        if (Boolean.TRUE.equals(first) || Boolean.TRUE.equals(second)) {
            return Boolean.TRUE;
        }
        return first == null || second == null ? null : Boolean.FALSE;
    }

    boolean isMatched() {
        // The identity test works because result only ever holds the TRUE or FALSE constants or
        // null, which are all that and() returns.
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
