/*
 * Visitor combinator that hands the visited node to one visitor and then to a second, in that
 * order, ignores both accept results and does not descend into children.
 */
package com.apptimize;

public class BinaryNode extends NodeTraversal {
    protected NodeVisitor first;
    protected NodeVisitor second;

    public BinaryNode(NodeVisitor first, NodeVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void visit(ExpressionNode node) {
        node.accept(this.first);
        node.accept(this.second);
    }
}
