/*
 * JSONObject filled once in the constructor with the view's id, whether it is clickable, and how
 * many changes the tracker's state holds. Later changes to the view or the tracker do not update
 * it.
 */
package com.apptimize;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// What the dashboard shows of a tracked view besides its geometry.
class ViewInfoJson extends JSONObject {
    ViewInfoJson(ViewTracker tracker, View view) {
        // describe is static because it runs before the JSONObject constructor returns, when
        // instance members cannot yet be used.
        super(describe(tracker, view));
    }

    private static Map<String, Object> describe(ViewTracker tracker, View view) {
        final Map<String, Object> info = new HashMap<String, Object>();
        info.put("id", view.getId());
        info.put("clickable", view.isClickable());
        info.put("changes", tracker.getState().getChanges().size());
        return info;
    }
}
