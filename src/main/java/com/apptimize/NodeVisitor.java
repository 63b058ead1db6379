/*
 * There is one overload per kind of node, so the node's static type chooses the callback.
 */
package com.apptimize;

/**
 * Visits the nodes of a parsed config tree; each visit returns true when the node is accepted.
 */
public interface NodeVisitor {
    boolean visit(ExperimentDefinition definition);

    boolean visit(Experiment variant);

    boolean visit(FeatureDefinition feature);

    boolean visit(BooleanCondition condition);
}
