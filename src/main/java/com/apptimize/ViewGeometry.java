/*
 * Static reads of a view's placement. One method turns the view's parent-relative position into an
 * offset to its window position. The other packs the view's scroll, translation and visibility
 * into a JSONObject.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Where a view is drawn in its window.
final class ViewGeometry {
    private ViewGeometry() {
    }

    // What to add to the view's left and top to get its place in the window.
    static Point getOffset(View view) {
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        // getLeft and getTop are relative to the parent, so the difference is where the parent's
        // origin lies in the window. For example, a view at window x 150 with left 30 gives an x
        // offset of 120.
        return new Point(location[0] - view.getLeft(), location[1] - view.getTop());
    }

    static JSONObject describe(View view) {
        final Map<String, Object> geometry = new HashMap<String, Object>();
        geometry.put("scrollX", view.getScrollX());
        geometry.put("scrollY", view.getScrollY());
        // The float translations are widened to double before they go into the map.
        geometry.put("translationX", (double) view.getTranslationX());
        geometry.put("translationY", (double) view.getTranslationY());
        geometry.put("visibility", view.getVisibility());
        return new JSONObject(geometry);
    }
}
