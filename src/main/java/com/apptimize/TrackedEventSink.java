/*
 * Declares adding one tracked event at a time and dispatching to a LogTarget.
 */
package com.apptimize;

interface TrackedEventSink {
    void addEvent(TrackedEvent event);

    void dispatch(LogTarget logger);
}
