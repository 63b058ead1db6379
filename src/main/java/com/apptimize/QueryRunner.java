/*
 * Wraps the real visitor in a fixed order: stages are added first through the chaining addStage,
 * then every stage is asked about each node. A single refusal skips that node but still reports it
 * as handled. An experiment must also clear matches(Rule) for each of its rules before the visitor
 * sees it. Its children are then forwarded one by one, with their results ANDed.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// Walks the experiments for a visitor: its stages see each node first, and the visitor gets the
// experiments and their variants and features that the stages and rules let through.
class QueryRunner implements NodeVisitor {
    private final NodeVisitor visitor;
    private final List<MatchCriteria> stages = new ArrayList<>();

    QueryRunner(NodeVisitor visitor) {
        this.visitor = visitor;
    }

    QueryRunner addStage(MatchCriteria stage) {
        stages.add(stage);
        return this;
    }

    // Whether a node that the stage turned down goes through all the same.
    public boolean matches(MatchCriteria criteria) {
        return false;
    }

    // Whether an experiment under the rule goes through; targeting itself is the Contextual's.
    public boolean matches(Rule rule) {
        return true;
    }

    private boolean passes(ExpressionNode node) {
        boolean pass = true;
        // Every stage sees every node because the loop never breaks early; since matches(stage)
        // returns false, one refusal is final.
        for (MatchCriteria stage : stages) {
            if (!node.accept(stage) && !matches(stage)) {
                pass = false;
            }
        }
        return pass;
    }

    private boolean forward(ExpressionNode node) {
        // A skipped node returns true, so filtering never makes the walk report failure; only
        // nodes that pass give the visitor's own answer.
        return !passes(node) || node.accept(visitor);
    }

    // Only an attribute query takes the winner and instant-update groups.
    void visitGroups(List<VariantGroup> groups) {
        if (visitor instanceof AttributeProcessor) {
            ((AttributeProcessor) visitor).apply(groups);
        }
    }

    @Override
    public boolean visit(ExperimentDefinition definition) {
        if (!passes(definition)) {
            return true;
        }
        for (Rule rule : definition.getRules().getRules()) {
            // The first refused rule ends the visit with true, so neither the experiment nor any
            // of its children reaches the visitor.
            if (!matches(rule)) {
                return true;
            }
        }
        boolean accepted = definition.accept(visitor);
        for (ExpressionNode child : definition.getChildren()) {
            // &= still calls forward for every child after a false: children answering true,
            // false, true are all visited, and the result is false.
            accepted &= forward(child);
        }
        return accepted;
    }

    @Override
    public boolean visit(Experiment variant) {
        return forward(variant);
    }

    @Override
    public boolean visit(FeatureDefinition feature) {
        return forward(feature);
    }

    @Override
    public boolean visit(BooleanCondition condition) {
        return forward(condition);
    }
}
