/*
 * Wraps an AdapterViewNode refresh in a BaseTask, so the refresh happens when the task runs; run
 * uses only the node and not its AdapterViewWatcher.
 */
package com.apptimize;

/**
 * Refresh a node for an AdapterView.
 */
class AdapterViewRefreshTask extends BaseTask {
    final AdapterViewWatcher owner;
    final AdapterViewNode adapterViewNode;

    AdapterViewRefreshTask(final AdapterViewWatcher owner, final AdapterViewNode node) {
        this.owner = owner;
        this.adapterViewNode = node;
    }

    @Override
    public void run() {
        adapterViewNode.refresh();
    }
}
