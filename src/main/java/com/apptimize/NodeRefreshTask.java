/*
 * Wraps one ViewNode refresh in a BaseTask; run calls refresh on the stored node, and the
 * NodeWatcher is kept alongside it.
 */
package com.apptimize;

/**
 * Refresh a specific node
 */
class NodeRefreshTask extends BaseTask {
    final ViewNode node;
    final NodeWatcher owner;

    NodeRefreshTask(final NodeWatcher owner, final ViewNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }
}
