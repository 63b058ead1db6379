/*
 * Builds the tracked view's path from a stored adapter position rather than from the view.
 * setIndex changes that position and calls update, so a view reused for another position gets a
 * new path.
 */
package com.apptimize;

import android.view.View;

// Tracks a child of an AdapterView, whose index is its adapter position.
class IndexedViewWrapper extends ViewTracker {
    private Integer position;

    IndexedViewWrapper(View view, ConfigNode parent, Integer index, ViewWrapperFactory factory) {
        super(view, parent, index, factory);
        this.position = index;
    }

    void setIndex(Integer index) {
        this.position = index;
        this.update();
    }

    @Override
    protected Version buildPath(View view) {
        // The index key is the blank key that ViewTracker gives its path elements.
        return ReflectionCache.getOrCreate(view.getClass(), "", this.position);
    }
}
