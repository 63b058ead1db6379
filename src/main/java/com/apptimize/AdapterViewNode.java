/*
 * Overrides collectChildren to wrap only the children the AdapterView currently lays out, through
 * the factory's adapter wrapper.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

// Tracks an AdapterView: its children are tracked by their adapter position.
class AdapterViewNode extends ViewTracker {
    private final ViewWrapperFactory factory;

    AdapterViewNode(AdapterView<?> view, ConfigNode parent, Integer index, ViewWrapperFactory factory) {
        super(view, parent, index, factory);
        this.factory = factory;
    }

    @Override
    protected List<ViewNode> collectChildren() {
        final List<ViewNode> list = new ArrayList<ViewNode>();
        final View view = this.getViewRef().get();
        // Once the view has been collected, the node has no children.
        if (view == null) {
            return list;
        }
        final AdapterView<?> adapterView = (AdapterView<?>) view;
        for (int i = 0; i < adapterView.getChildCount(); i++) {
            // Child i sits at adapter position firstVisible + i. With the first visible item at
            // 10, the third child (i = 2) gets position 12.
            list.add(this.factory.createAdapterWrapper(adapterView.getChildAt(i), this, adapterView.getFirstVisiblePosition() + i));
        }
        return list;
    }
}
