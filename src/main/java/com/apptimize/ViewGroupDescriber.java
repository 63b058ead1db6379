/*
 * Builds a new JSONObject on each call with the ViewGroup's child count and whether it clips its
 * children, both read at call time.
 */
package com.apptimize;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class ViewGroupDescriber {
    private ViewGroupDescriber() {
    }

    static JSONObject describe(ViewGroup group) {
        final Map<String, Object> description = new HashMap<String, Object>();
        description.put("childCount", group.getChildCount());
        description.put("clipChildren", group.getClipChildren());
        return new JSONObject(description);
    }
}
