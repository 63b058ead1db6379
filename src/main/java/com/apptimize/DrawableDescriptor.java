/*
 * Wraps one Drawable; build ignores its resources argument and returns the same instance every
 * time, so callers share it.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class DrawableDescriptor {
    private final Drawable drawable;

    private DrawableDescriptor(Drawable drawable) {
        this.drawable = drawable;
    }

    static DrawableDescriptor of(Drawable drawable) {
        return new DrawableDescriptor(drawable);
    }

    Drawable build(Resources resources) {
        return drawable;
    }
}
