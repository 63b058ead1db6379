/*
 * Immutable Entry with a type and a payload. describe joins them with a colon, so type click and
 * payload tap give "click:tap".
 */
package com.apptimize;

// An event of the views at a path: its type tells when it fires, its payload is the event name sent.
public class ViewEvent implements Entry {
    private final String type;
    private final String payload;

    public ViewEvent(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String describe() {
        return type + ":" + payload;
    }
}
