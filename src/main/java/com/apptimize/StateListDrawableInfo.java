/*
 * A thin wrapper in which each getter passes straight to the wrapped StateListDrawable; source and
 * visibleStates are accepted but not kept. Valid indexes run from 0 to getStateCount() - 1.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

// A state-list drawable, read state by state.
class StateListDrawableInfo {
    private final StateListDrawable drawable;

    StateListDrawableInfo(Object source, StateListDrawable drawable, List<int[]> visibleStates) {
        this.drawable = drawable;
    }

    StateListDrawable getDrawable() {
        return drawable;
    }

    int getStateCount() {
        return drawable.getStateCount();
    }

    int[] getStateSet(int index) {
        return drawable.getStateSet(index);
    }

    Drawable getStateDrawable(int index) {
        return drawable.getStateDrawable(index);
    }
}
