/*
 * Base for listeners that keep, as source, the TrackingManager they were built for.
 */
package com.apptimize;

public abstract class AbstractListener {
    protected final Object source;

    protected AbstractListener(TrackingManager source) {
        this.source = source;
    }
}
