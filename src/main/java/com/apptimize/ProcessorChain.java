/*
 * Fills the caller's maps, set and list in place as each variant passes. setReducer and
 * setFormatter must be called before the first accept. Every variant is accepted, whether or not
 * it is entered.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// Enters the user into each variant the Reducer gives: its id, its variables (and which variant gave
// them), its rule groups, and its results bundle, carried over from the previous results.
class ProcessorChain extends VariantFilter {
    private final Map<Long, VariantResults> previousResults;
    private final Map<Long, VariantResults> results;
    private final Set<Long> enteredIds;
    private final Map<String, AttributeValue> variables;
    private final Map<String, Long> variableIds;
    private final List<RuleGroup> ruleGroups;
    private Formatter formatter;
    private Reducer reducer;

    ProcessorChain(Map<Long, VariantResults> previousResults, Map<Long, VariantResults> results, Set<Long> enteredIds, Map<String, AttributeValue> variables, Map<String, Long> variableIds, List<RuleGroup> ruleGroups, SdkEnvironment environment) {
        this.previousResults = previousResults;
        this.results = results;
        this.enteredIds = enteredIds;
        this.variables = variables;
        this.variableIds = variableIds;
        this.ruleGroups = ruleGroups;
    }

    void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    void setReducer(Reducer reducer) {
        this.reducer = reducer;
    }

    @Override
    public boolean accept(Experiment variant) {
        // While the reducer is disabled, variants pass through without anything being recorded.
        if (!reducer.isEnabled()) {
            return true;
        }
        enteredIds.add(variant.getId());
        for (KeyFormatter value : variant.getVariables()) {
            if (value instanceof AttributeValue) {
                // When two variants set the same variable name, the later one wins in both maps,
                // so variableIds always names the variant whose value is kept.
                variables.put(((AttributeValue) value).name, (AttributeValue) value);
                variableIds.put(((AttributeValue) value).name, variant.getId());
            } else if (value instanceof ListAttribute) {
                ruleGroups.add(((ListAttribute) value).getGroup());
            }
        }
        // previousResults may have no entry for a new variant, in which case the formatter
        // receives null.
        results.put(variant.getId(), formatter.format(variant, previousResults.get(variant.getId())));
        return true;
    }
}
