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
    private final Map<Long, Bundle2> eventMap;
    private final List<Bundle2> events;
    private final long version;

    public ResultsV3() {
        this(new HashMap<Long, Bundle2>(), new ArrayList<Bundle2>(), 0L);
    }

    public ResultsV3(Map<Long, Bundle2> eventMap, List<Bundle2> events, long version) {
        this.eventMap = Collections.unmodifiableMap(new HashMap<>(eventMap));
        this.events = Collections.unmodifiableList(new ArrayList<>(events));
        this.version = version;
    }

    public Map<Long, Bundle2> getEventMap() {
        return eventMap;
    }

    public Map<Long, Bundle2> getEventCounts() {
        return eventMap;
    }

    public List<Bundle2> getEvents() {
        return events;
    }

    public List<Bundle2> getEventValues() {
        return events;
    }

    public long getVersion() {
        return version;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray active = new JSONArray();
        for (Bundle2 bundle : eventMap.values()) {
            active.put(bundle.toJson());
        }
        JSONArray finished = new JSONArray();
        for (Bundle2 bundle : events) {
            finished.put(bundle.toJson());
        }
        JSONObject json = new JSONObject();
        json.put("active", active);
        json.put("finished", finished);
        json.put("version", version);
        return json;
    }

    public static ResultsV3 fromJson(JSONObject json, ConfigProvider environment) throws JSONException {
        Map<Long, Bundle2> eventMap = new HashMap<>();
        JSONArray active = json.getJSONArray("active");
        for (int i = 0; i < active.length(); i++) {
            Bundle2 bundle = Bundle2.fromJson(active.getJSONObject(i), environment);
            eventMap.put(bundle.experiment.getId(), bundle);
        }
        List<Bundle2> events = new ArrayList<>();
        JSONArray finished = json.getJSONArray("finished");
        for (int i = 0; i < finished.length(); i++) {
            events.add(Bundle2.fromJson(finished.getJSONObject(i), environment));
        }
        return new ResultsV3(eventMap, events, json.getLong("version"));
    }
}
