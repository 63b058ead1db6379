/*
 * Listeners are kept per event name, in the order they were added. fire calls them with the
 * owner's lock held, since every caller takes that lock first, and Java locks are reentrant, so
 * listeners may call getStored and setStored. A JSONException from one listener is logged and
 * reported as STORAGE, and the rest still run. stored caches the last text read or written; flush
 * compares storage against it to tell another process's write from this one's. After stop()
 * nothing fires, but setStored still writes.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

// Keeps a replicated store in step with its stored copy, which all processes share. start() loads the
// copy; flush() loads it again if another process wrote it since, and otherwise writes this store's state.
// It locks the store itself, as the store's own methods do.
class EventHub {
    // The stored copy was read: listeners load the store from getStored().
    static final String STORE_EVENTS = "store";
    // The store's state goes out: listeners write it with setStored() and tell the other processes.
    static final String ENVIRONMENT_EVENTS = "environment";

    private static final String TAG = EventHub.class.getSimpleName();

    final SdkEnvironment environment;
    private final SnapshotStore owner;
    private final JsonFileStore storage;
    private final String key;
    private final Map<String, List<HubListener>> listeners = new HashMap<String, List<HubListener>>();
    private String stored;
    private boolean stopped = false;

    EventHub(SnapshotStore owner, JsonFileStore storage, SdkEnvironment environment) {
        this.owner = owner;
        this.storage = storage;
        this.environment = environment;
        // The storage key is the owner's class name, so two owners of one class share one stored
        // copy.
        this.key = owner.getClass().getName();
    }

    void addListener(String event, HubListener listener) {
        synchronized (owner) {
            if (!listeners.containsKey(event)) {
                listeners.put(event, new ArrayList<HubListener>());
            }
            listeners.get(event).add(listener);
        }
    }

    void start() {
        synchronized (owner) {
            // A missing entry is kept as null, and STORE listeners then get null from getStored().
            stored = storage.get(key);
            fire(STORE_EVENTS);
        }
    }

    void flush() {
        synchronized (owner) {
            // The reload comes before the read, and the comparison with stored relies on it to
            // notice another process's write.
            storage.reload();
            String current = storage.get(key);
            // A null or unchanged copy means no outside write. Example: stored holds A while
            // storage holds B, so stored becomes B and STORE listeners reload; with A or nothing
            // in storage, ENVIRONMENT listeners write.
            if (current != null && !current.equals(stored)) {
                stored = current;
                fire(STORE_EVENTS);
                // Returning here skips the write, so the state just loaded is not overwritten by
                // the older in-memory state.
                return;
            }
            fire(ENVIRONMENT_EVENTS);
        }
    }

    void stop() {
        synchronized (owner) {
            stopped = true;
        }
    }

    String getStored() {
        synchronized (owner) {
            return stored;
        }
    }

    void setStored(String text) {
        synchronized (owner) {
            // stored is updated along with the write, so the next flush sees this text as its own
            // and does not reload.
            stored = text;
            storage.put(key, text);
        }
    }

    private void fire(String event) {
        // A stopped hub, or an event with no listeners, fires nothing.
        if (stopped || !listeners.containsKey(event)) {
            return;
        }
        for (HubListener listener : listeners.get(event)) {
            try {
                listener.onEvent(this);
            } catch (JSONException e) {
                Logger.warning(TAG, key, e);
                environment.getErrorReporter().recordError(ErrorCode.STORAGE, e);
            }
        }
    }
}
