/*
 * apply walks the groups in order and writes into the maps and list passed to the constructor,
 * which the caller owns; setAttributeFilter must be called first, since every variable passes
 * through the filter.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// Applies the winner and instant-update groups: their variables (and the group's id for each), and
// the rule groups of their list requirements. They apply whatever the targeting.
class AttributeProcessor extends VariantFilter {
    private final Map<String, AttributeValue> variables;
    private final Map<String, Long> variableIds;
    private final List<RuleGroup> ruleGroups;
    private AttributeFilter attributeFilter;

    AttributeProcessor(Map<String, AttributeValue> variables, Map<String, Long> variableIds, List<RuleGroup> ruleGroups, SdkEnvironment environment) {
        this.variables = variables;
        this.variableIds = variableIds;
        this.ruleGroups = ruleGroups;
    }

    void setAttributeFilter(AttributeFilter attributeFilter) {
        this.attributeFilter = attributeFilter;
    }

    void setContextual(Contextual contextual) {
    }

    void apply(List<VariantGroup> groups) {
        for (VariantGroup group : groups) {
            // A winner group tags its variables with its winner id, any other with its
            // instant-update id; a null id stores the variable without one.
            Long id = group.isWinner() ? group.getWinnerId() : group.getInstantUpdateId();
            for (KeyFormatter requirement : group.getKeyFormatters()) {
                if (requirement instanceof AttributeValue) {
                    AttributeValue value = (AttributeValue) requirement;
                    // If winner group A (id 7) and then instant update B (id 9) both give x, x
                    // keeps A's value and id 7.
                    if (attributeFilter.accepts(value.name)) {
                        variables.put(value.name, value);
                        if (id != null) {
                            variableIds.put(value.name, id);
                        }
                    }
                } else if (requirement instanceof ListAttribute) {
                    ruleGroups.add(((ListAttribute) requirement).getGroup());
                }
            }
        }
    }
}
