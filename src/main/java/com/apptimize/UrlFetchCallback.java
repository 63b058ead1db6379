/*
 * On a fetch result it stores the entries under the fetch's URL in the owner, skipping a null
 * result, and then runs the fetch's callback if one is set.
 */
package com.apptimize;

import java.util.Set;

class UrlFetchCallback {
    final UrlFetchTask task;

    UrlFetchCallback(UrlFetchTask task) {
        this.task = task;
    }

    void onResult(Set<String> entries) {
        FetchUrlTask fetch = task.parent;
        if (entries != null) {
            fetch.outer.owner.putExperiment(fetch.url, entries);
        }
        // Runs whether or not anything was stored above.
        if (fetch.callback != null) {
            fetch.callback.run();
        }
    }
}
