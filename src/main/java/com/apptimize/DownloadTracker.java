/*
 * Records handled image URIs in a synchronized set; isTracked checks membership, and markSkipped
 * only logs at verbose level. Marking one URI twice still keeps a single entry.
 */
package com.apptimize;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Remembers the images already downloaded, so that later loads read the cached copy.
public class DownloadTracker {
    private static final String TAG = DownloadTracker.class.getSimpleName();
    private final Set<URI> handled = Collections.synchronizedSet(new HashSet<URI>());

    public void markHandled(URI location) {
        handled.add(location);
    }

    public boolean isTracked(URI location) {
        return handled.contains(location);
    }

    public void markSkipped(URI location) {
        Logger.verbose(TAG, "Using the cached copy of " + location);
    }
}
