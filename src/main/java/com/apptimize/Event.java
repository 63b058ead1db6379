package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {
    protected final long serverTimestamp;
    protected final double clientOffset;

    protected Event(long serverTimestamp, double clientOffset) {
        this.serverTimestamp = serverTimestamp;
        this.clientOffset = clientOffset;
    }

    protected abstract void writeFields(JSONObject json) throws JSONException;

    protected abstract String getTypeName();
}
