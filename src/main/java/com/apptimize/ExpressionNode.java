/*
 * A node of an expression tree that lists its children and hands itself to a NodeVisitor through
 * accept.
 */
package com.apptimize;

import java.util.List;

public interface ExpressionNode {
    List<ExpressionNode> getChildren();

    boolean accept(NodeVisitor visitor);
}
