/*
 * Every method is synchronized on the holder, so load, save, reload and clear never interleave.
 * The loaded flag makes load read the store at most once until reload resets it. save and clear
 * also set that flag, so a later load returns what was saved or cleared without reading the store.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Keeps one stored metadata record in a JsonFileStore, read once and then served from memory.
public class StateHolder {
    private static final String TAG = StateHolder.class.getSimpleName();
    private final JsonFileStore store;
    private final SdkEnvironment environment;
    private final String key;
    private ExperimentRoot root;
    private boolean loaded;

    public StateHolder(JsonFileStore store, SdkEnvironment environment, boolean isDefault) {
        this.store = store;
        this.environment = environment;
        // The flag only picks the record's key. Two holders on one store with different flags keep
        // separate records, and two with the same flag share one record.
        this.key = isDefault ? "defaultState" : "state";
    }

    public synchronized ExperimentRoot load() {
        if (!loaded) {
            // Set before reading, so a missing or unreadable record is not read again on every
            // call; load keeps returning null until reload.
            loaded = true;
            String stored = store.get(key);
            if (stored != null) {
                try {
                    root = ExperimentRoot.fromJson(new JSONObject(stored), environment);
                } catch (JSONException e) {
                    Logger.error(TAG, "Cannot read the stored metadata", e);
                    // A parse failure is logged and recorded, and root stays null; the error does
                    // not reach the caller.
                    environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
                }
            }
        }
        return root;
    }

    public synchronized void save(ExperimentRoot root) {
        // The cached root is updated even if the write below fails, so load returns the new root
        // either way.
        this.root = root;
        loaded = true;
        try {
            store.put(key, root.toJson().toString());
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot store the metadata", e);
            environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
        }
    }

    // Forgets what was read, so that the next load reads what other processes stored since.
    public synchronized void reload() {
        loaded = false;
        root = null;
        // Runs under the holder's lock, so a load on another thread waits and then reads the
        // freshly reloaded store.
        store.reload();
    }

    // Removes the stored record.
    public synchronized void clear() {
        root = null;
        // loaded stays true, so load returns null at once without reading the store.
        loaded = true;
        store.put(key, null);
    }
}
