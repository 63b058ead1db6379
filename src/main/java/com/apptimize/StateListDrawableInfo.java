package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

// A state-list drawable with the states that are kept visible without a drawable of their own.
class StateListDrawableInfo {
    final Object source;
    private final StateListDrawable drawable;
    final List<int[]> visibleStates;

    StateListDrawableInfo(Object source, StateListDrawable drawable, List<int[]> visibleStates) {
        this.source = source;
        this.drawable = drawable;
        this.visibleStates = visibleStates;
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
