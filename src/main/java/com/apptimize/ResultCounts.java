/*
 * Four tallies sit behind one monitor: summed counts by name, latest values by name, and two
 * participation counters. toJson and fromJson use the same four keys, counts, values,
 * participations and mixedParticipations, so a saved state reads back whole. Every mutator and
 * toJson synchronize on the instance, so serializing never sees half an update.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The results a variant collects: event counts and sums, last values, and participations.
public class ResultCounts {
    private final Map<String, Double> counts;
    private final Map<String, Double> values;
    private int participations;
    private int mixedParticipations;

    /**
     * Private: instances come only from createDefault or fromJson, which hand over maps they built
     * themselves.
     */
    private ResultCounts(Map<String, Double> counts, Map<String, Double> values, int participations, int mixedParticipations) {
        this.counts = counts;
        this.values = values;
        this.participations = participations;
        this.mixedParticipations = mixedParticipations;
    }

    public static ResultCounts createDefault() {
        return new ResultCounts(new HashMap<String, Double>(), new HashMap<String, Double>(), 0, 0);
    }

    public static ResultCounts fromJson(JSONObject json) throws JSONException {
        // All four keys are required; a missing one makes getJSONObject or getInt throw
        // JSONException.
        return new ResultCounts(toMap(json.getJSONObject("counts")), toMap(json.getJSONObject("values")),
                json.getInt("participations"), json.getInt("mixedParticipations"));
    }

    private static Map<String, Double> toMap(JSONObject json) throws JSONException {
        Map<String, Double> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.getDouble(key));
        }
        return map;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("counts", new JSONObject(counts));
        json.put("values", new JSONObject(values));
        json.put("participations", participations);
        json.put("mixedParticipations", mixedParticipations);
        return json;
    }

    // A participation in a variant whose flags are all basic.
    public synchronized void onAllBasic() {
        participations++;
    }

    // A participation in a variant with other flags too.
    public synchronized void onMixed() {
        mixedParticipations++;
    }

    public synchronized void add(String name, double value) {
        // The first add for a name stores the value as is, and later ones sum: add("tap", 1)
        // twice, then add("tap", 2.5), leaves 4.5.
        Double sum = counts.get(name);
        counts.put(name, sum == null ? value : sum + value);
    }

    public synchronized void put(String name, double value) {
        // Overwrites rather than sums: put("score", 3) then put("score", 7) leaves 7.
        values.put(name, value);
    }
}
