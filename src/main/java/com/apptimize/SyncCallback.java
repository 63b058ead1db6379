/*
 * A callback that, on each invoke, asks its client to synchronize, passing false.
 */
package com.apptimize;

class SyncCallback implements Callback {
    final ApptimizeClient client;

    private SyncCallback(ApptimizeClient client) {
        this.client = client;
    }

    @Override
    public void invoke() {
        client.synchronize(false);
    }
}
