/*
 * Keeps only the message of the latest setValue call, for later reading.
 */
package com.apptimize;

class RecorderPayload {
    String message;

    RecorderPayload(EventRecorder recorder, Placeholder tag) {
    }

    void setValue(Object value, String message) {
        this.message = message;
    }
}
