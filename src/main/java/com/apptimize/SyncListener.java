/*
 * Each hub event calls the store's persistTimestamp; the environment argument is accepted but not
 * kept.
 */
package com.apptimize;

// Once the stored copy is written, tells the other processes to reload it.
class SyncListener implements HubListener {
    private final EventStore store;

    SyncListener(EventStore store, SdkEnvironment environment) {
        this.store = store;
    }

    @Override
    public void onEvent(EventHub hub) {
        store.persistTimestamp();
    }
}
