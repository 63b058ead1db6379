/*
 * One listener handles both directions, chosen once by load. Saving writes the manager's map of
 * url to entry set into the hub's stored text as a JSON object of arrays; loading parses that text
 * back and swaps it in as the manager's map. Example: {"u": ["a", "b"]} becomes a map from u to
 * the set of a and b.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Loads UrlListManager's lists from the stored copy, or writes them to it.
class ExperimentEventHandler implements HubListener {
    private final UrlListManager manager;
    private final boolean load;

    ExperimentEventHandler(UrlListManager manager, boolean load) {
        this.manager = manager;
        this.load = load;
    }

    @Override
    public void onEvent(EventHub hub) throws JSONException {
        // Save: each set becomes a JSON array under its url; the order inside the array follows
        // the set's iteration.
        if (!load) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Set<String>> entry : manager.getExperiments().entrySet()) {
                json.put(entry.getKey(), new JSONArray(entry.getValue()));
            }
            hub.setStored(json.toString());
            return;
        }
        String text = hub.getStored();
        // Nothing stored yet, so the manager keeps its current lists.
        if (text == null) {
            return;
        }
        // Malformed text throws JSONException to the hub and leaves the manager unchanged, since
        // the map is only assigned at the end.
        JSONObject json = new JSONObject(text);
        Map<String, Set<String>> experiments = new HashMap<>();
        Iterator<String> urls = json.keys();
        while (urls.hasNext()) {
            String url = urls.next();
            JSONArray entries = json.getJSONArray(url);
            // A set, so duplicate entries in the stored array collapse into one.
            Set<String> set = new HashSet<>();
            for (int i = 0; i < entries.length(); i++) {
                set.add(entries.getString(i));
            }
            experiments.put(url, set);
        }
        // The map is built in full before it is assigned, and is read-only afterwards.
        manager.experiments = Collections.unmodifiableMap(experiments);
    }
}
