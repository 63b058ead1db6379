/*
 * Tracks a fragment, then binds its root view to a wrapped ViewNode when the fragment counts as in
 * the hierarchy. Otherwise it queues the fragment and binds null for the root.
 */
package com.apptimize;

import android.view.View;

class FragmentBindTask extends BaseTask {
    final ApptimizeClient client;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentBindTask(final ApptimizeClient client, final Object fragment, final View root,
                     final Integer pageAdapterPosition) {
        this.client = client;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        // Tracking runs first, whichever branch follows.
        client.fragmentTracker.track(fragment);
        Boolean inHierarchy = client.fragmentsInHierarchy.get(fragment);
        // With checkHierarchy off, every fragment binds at once; with it on, a fragment missing
        // from fragmentsInHierarchy (null) counts as not present.
        if (!client.checkHierarchy || (inHierarchy != null && inHierarchy)) {
            // Bind the wrapper built for the fragment's root view
            ViewNode viewWrapper = client.wrapFragment(fragment, root, pageAdapterPosition);
            client.bindViewWrapper(viewWrapper, root);
            if (ApptimizeClient.loopFlag == 0) {
                return;
            }
        }
        // This path is also reached after a successful bind when loopFlag is non-zero.
        client.queueFragment(fragment, pageAdapterPosition);
        client.bindViewWrapper(null, root);
    }
}
