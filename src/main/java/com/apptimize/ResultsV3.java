/*
 * An immutable snapshot: the constructor copies the given map and list into unmodifiable wrappers.
 * Later changes by the caller do not show through, and the getters cannot be used to modify it.
 * getEventMap and getEventCounts return the same map, and getEvents and getEventValues the same
 * list. fromJson needs the SdkEnvironment only to read each VariantResults.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The results of the variants: those still collecting, by variant id, and those finished; with a version.
public class ResultsV3 {
    private final Map<Long, VariantResults> eventMap;
    private final List<VariantResults> events;
    private final long version;

    public ResultsV3() {
        this(new HashMap<Long, VariantResults>(), new ArrayList<VariantResults>(), 0L);
    }

    public ResultsV3(Map<Long, VariantResults> eventMap, List<VariantResults> events, long version) {
        // The copy is shallow: the VariantResults objects themselves are shared with the caller.
        this.eventMap = Collections.unmodifiableMap(new HashMap<>(eventMap));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
        this.version = version;
    }

    public Map<Long, VariantResults> getEventMap() {
        return eventMap;
    }

    public Map<Long, VariantResults> getEventCounts() {
        return eventMap;
    }

    public List<VariantResults> getEvents() {
        return events;
    }

    public List<VariantResults> getEventValues() {
        return events;
    }

    public long getVersion() {
        return version;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray active = new JSONArray();
        // Only the map's values are written, in HashMap order; fromJson recovers the keys from
        // each entry's experiment id.
        for (VariantResults bundle : eventMap.values()) {
            active.put(bundle.toJson());
        }
        JSONArray finished = new JSONArray();
        for (VariantResults bundle : events) {
            finished.put(bundle.toJson());
        }
        JSONObject json = new JSONObject();
        json.put("active", active);
        json.put("finished", finished);
        json.put("version", version);
        return json;
    }

    public static ResultsV3 fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        Map<Long, VariantResults> eventMap = new HashMap<>();
        JSONArray active = json.getJSONArray("active");
        for (int i = 0; i < active.length(); i++) {
            VariantResults bundle = VariantResults.fromJson(active.getJSONObject(i), environment);
            // The key comes from the entry's experiment id, so two active entries for the same
            // experiment leave only the last.
            eventMap.put(bundle.experiment.getId(), bundle);
        }
        List<VariantResults> events = new ArrayList<>();
        JSONArray finished = json.getJSONArray("finished");
        for (int i = 0; i < finished.length(); i++) {
            events.add(VariantResults.fromJson(finished.getJSONObject(i), environment));
        }
        // A missing active, finished or version key throws JSONException, so nothing partial is
        // returned.
        return new ResultsV3(eventMap, events, json.getLong("version"));
    }
}
