/*
 * Traversal step that hands each direct child of the visited node to one operand visitor, in the
 * order getChildren returns them. It does not visit the root itself or go deeper, and a leaf with
 * no children visits nothing. While VisitState.breakFlag is zero every child is visited, otherwise
 * only the first.
 */
package com.apptimize;

import java.util.Iterator;

public class UnaryNode extends NodeTraversal {
    private final NodeVisitor operand;

    public UnaryNode(NodeVisitor operand) {
        this.operand = operand;
    }

    @Override
    public void visit(ExpressionNode root) {
        int flag = VisitState.breakFlag;
        Iterator iterator = root.getChildren().iterator();

        while(iterator.hasNext()) {
            ExpressionNode child = (ExpressionNode)iterator.next();
            child.accept(this.operand);
            if (flag != 0) {
                break;
            }
        }

    }
}
