/*
 * A config-sync step that passes the whole response object through unchanged and never asks to
 * abort; it keeps only the SessionCache it was built with.
 */
package com.apptimize;

import org.json.JSONObject;

// Hands each config the server sends to SessionCache, which applies its lists of client ids.
class ServerListsPreprocessor implements ConfigSyncManager.Preprocessor {
    private final SessionCache sessionCache;

    ServerListsPreprocessor(SessionCache sessionCache) {
        this.sessionCache = sessionCache;
    }

    @Override
    public void process(JSONObject response) {
        sessionCache.applyServerUpdate(response);
    }

    /**
     * Always false, so this step never stops a sync.
     */
    @Override
    public boolean shouldAbort() {
        return false;
    }
}
