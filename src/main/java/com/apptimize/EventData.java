/*
 * Each kind carries a name prefix; user events have an empty one, so their names are counted
 * unprefixed.
 */
package com.apptimize;

import java.util.Locale;

// The kind of an event, and the prefix of the name it is counted under.
public enum EventData {
    USER_EVENT(""),
    DIAGNOSTIC("diagnostic:"),
    INTERNAL("internal:"),
    COMPOSITE("composite:"),
    DETAILED("detailed:");

    private final String v3Prefix;

    EventData(String v3Prefix) {
        this.v3Prefix = v3Prefix;
    }

    public String getV3Prefix() {
        return v3Prefix;
    }

    public String getKey() {
        // Locale.US keeps the key the same on every device locale; DIAGNOSTIC gives diagnostic.
        return name().toLowerCase(Locale.US);
    }
}
