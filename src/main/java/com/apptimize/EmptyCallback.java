/*
 * JsonStore that does nothing: clear and reset have no effect, getValue and getJson return null,
 * size is zero, and getEntries returns a new empty mutable list on each call. None of these
 * methods use the stored TrackingManager.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyCallback implements JsonStore {
    final TrackingManager manager;

    public EmptyCallback(TrackingManager manager) {
        this.manager = manager;
    }

    @Override
    public void clear() {
    }

    @Override
    public void reset() {
    }

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public List<JSONObject> getEntries() {
        return new ArrayList();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public JSONObject getJson() {
        return null;
    }
}
