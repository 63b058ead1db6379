/*
 * TrackedEventSink that gathers added events in an in-memory list and forwards dispatch to a
 * delegate dispatcher only when one is set; otherwise dispatch and flush do nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class EventBuffer implements TrackedEventSink {
    private static final String TAG = EventBuffer.class.getSimpleName();
    /**
     * ArrayList is not synchronized, so concurrent addEvent calls need outside locking.
     */
    private List<TrackedEvent> events = new ArrayList<TrackedEvent>();
    private EventDispatcher delegate;

    public EventBuffer() {
    }

    @Override
    public void addEvent(TrackedEvent event) {
        this.events.add(event);
    }

    @Override
    public void dispatch(LogTarget logger) {
        if (null != this.delegate) {
            this.delegate.dispatch(logger);
        }

    }

    public void flush() {
    }
}
