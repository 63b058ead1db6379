/*
 * Holds a transport state and a pending reset callback; flush and reset do nothing.
 */
package com.apptimize;

class EventTransport {
    TransportState state;
    ResetCallback pendingCallback;

    void flush() {
    }

    void reset() {
    }
}
