/*
 * ViewTracker for a ViewGroup that adds nothing of its own; the constructor hands every argument
 * to ViewTracker.
 */
package com.apptimize;

import android.view.ViewGroup;

class ViewGroupWrapper extends ViewTracker {
    ViewGroupWrapper(ViewGroup view, ConfigNode parent, Integer index, ViewWrapperFactory factory) {
        super(view, parent, index, factory);
    }
}
