/*
 * Task that evaluates one tree node when run, keeping the scheduler it was given.
 */
package com.apptimize;

class NodeEvaluationTask extends BaseTask
{
    final NodeScheduler parent;
    final TreeNode node;

    NodeEvaluationTask(NodeScheduler parent, TreeNode node)
    {
        this.parent = parent;
        this.node = node;
    }

    @Override
    public void run()
    {
        node.evaluate();
    }
}
