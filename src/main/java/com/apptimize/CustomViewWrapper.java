/*
 * A ViewTracker subclass that adds nothing and passes every constructor argument to its
 * superclass.
 */
package com.apptimize;

import android.view.View;

class CustomViewWrapper extends ViewTracker {
    CustomViewWrapper(View view, ConfigNode parent, Integer index, ViewWrapperFactory factory) {
        super(view, parent, index, factory);
    }
}
