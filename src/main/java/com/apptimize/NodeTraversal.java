/*
 * Funnels the four typed NodeVisitor callbacks into one abstract visit(ExpressionNode), so
 * subclasses handle every kind of node in one place. Every node is accepted, because each typed
 * visit returns true.
 */
package com.apptimize;

public abstract class NodeTraversal implements NodeVisitor {
    public abstract void visit(ExpressionNode node);

    @Override
    public boolean visit(ExperimentDefinition definition) {
        visit((ExpressionNode) definition);
        return true;
    }

    @Override
    public boolean visit(Experiment variant) {
        visit((ExpressionNode) variant);
        return true;
    }

    @Override
    public boolean visit(FeatureDefinition feature) {
        visit((ExpressionNode) feature);
        return true;
    }

    @Override
    public boolean visit(BooleanCondition condition) {
        visit((ExpressionNode) condition);
        return true;
    }
}
