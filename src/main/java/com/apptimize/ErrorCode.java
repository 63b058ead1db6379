/*
 * A fixed set of diagnostic kinds, each of which gets its server name by lower-casing its constant
 * name.
 */
package com.apptimize;

// The kinds of diagnostic event that EventRecorder sends on the event stream.
public enum ErrorCode {
    LOGGED_ERROR,
    MESSAGE,
    VALUE_MISMATCH,
    SERIAL_MISMATCH,
    SNAPSHOT_RESTORED,
    PROFILE_STATUS,
    DEBUG_CERTIFICATE,
    STORAGE,
    VARIABLE_MISMATCH,
    CONTAINER_VIEW,
    PRIMARY;

    // The event's name on the server.
    public String getName() {
        // Locale.US keeps the result the same on every device locale, so LOGGED_ERROR always gives
        // logged_error.
        return name().toLowerCase(java.util.Locale.US);
    }
}
