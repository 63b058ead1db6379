/*
 * Abstract base: subclasses supply their fields and type name, and the constructor keeps neither
 * argument.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {
    protected Event(long serverTimestamp, double clientOffset) {
    }

    protected abstract void writeFields(JSONObject json) throws JSONException;

    protected abstract String getTypeName();
}
