/*
 * Builds opaque ARGB ints from RGB and splits them back into components.
 */
package com.apptimize;

import android.graphics.Color;

// Colours as Android's ARGB ints.
class ArgbColorConverter extends ColorJsonConverter<Integer> {
    @Override
    protected Integer fromRgb(int r, int g, int b) {
        return Color.rgb(r, g, b);
    }

    @Override
    protected int[] toRgbComponents(Integer color) {
        // Alpha comes fourth: 0x80FF0000 gives {255, 0, 0, 128}; a null color throws on unboxing.
        return new int[] {Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
