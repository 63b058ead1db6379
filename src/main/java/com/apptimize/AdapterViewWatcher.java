/*
 * On each data change it posts an AdapterViewRefreshTask for the node to the view itself, through
 * the factory's scheduler.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.view.View;

// Refreshes the tracker of an AdapterView when its adapter's data changes.
class AdapterViewWatcher extends DataSetObserver {
    final AdapterManager owner;
    private final AdapterViewNode node;

    AdapterViewWatcher(AdapterManager owner, AdapterViewNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public void onChanged() {
        final View view = node.getViewRef().get();
        // If the view is gone there is nothing to refresh, so the change is dropped.
        if (view != null) {
            owner.factory.getScheduler().postToView(view, new AdapterViewRefreshTask(this, node));
        }
    }
}
