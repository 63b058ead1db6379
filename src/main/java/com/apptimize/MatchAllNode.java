/*
 * QueryRunner that matches every MatchCriteria and every Rule unconditionally and passes its
 * operand visitor to the parent.
 */
package com.apptimize;

final class MatchAllNode extends QueryRunner {
    MatchAllNode(NodeVisitor operand) {
        super(operand);
    }

    @Override
    public boolean matches(MatchCriteria criteria) {
        return true;
    }

    @Override
    public boolean matches(Rule rule) {
        return true;
    }
}
