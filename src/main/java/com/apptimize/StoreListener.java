/*
 * On each hub event it parses the stored JSON and sets both EventStore fields inside one block
 * locked on the store. Readers that lock the store therefore see the two fields change together.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Loads the results snapshot and the last sent version from the stored copy.
class StoreListener implements HubListener {
    static final String SNAPSHOT = "snapshot";
    static final String LAST_VERSION = "lastVersion";

    private final EventStore store;

    StoreListener(EventStore store) {
        this.store = store;
    }

    @Override
    public void onEvent(EventHub hub) throws JSONException {
        String text = hub.getStored();
        // When nothing is stored, the EventStore is left as it is.
        if (text == null) {
            return;
        }
        // Malformed text, or a missing snapshot key on the next line, throws JSONException to the
        // hub before the store is touched.
        JSONObject json = new JSONObject(text);
        ResultsV3 snapshot = ResultsV3.fromJson(json.getJSONObject(SNAPSHOT), hub.environment);
        synchronized (store) {
            store.snapshot = snapshot;
            store.lastVersion = json.getLong(LAST_VERSION);
        }
    }
}
