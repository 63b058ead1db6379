/*
 * On each event, copies the store's snapshot and last version into one JSON object and hands its
 * text to the hub to store.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Writes the results snapshot and the last sent version to the stored copy.
class PersistListener implements HubListener {
    private final EventStore store;

    PersistListener(EventStore store, SdkEnvironment environment) {
        this.store = store;
    }

    @Override
    public void onEvent(EventHub hub) throws JSONException {
        JSONObject json = new JSONObject();
        // Both reads happen under the store's lock, so the snapshot and the version come from the
        // same state.
        synchronized (store) {
            json.put(StoreListener.SNAPSHOT, store.getSnapshot().toJson());
            json.put(StoreListener.LAST_VERSION, store.getLastVersion());
        }
        hub.setStored(json.toString());
    }
}
