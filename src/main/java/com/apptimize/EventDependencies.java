/*
 * fromJson ignores its input and returns an empty instance, writeTo adds nothing, and getEvents
 * always returns an empty, unmodifiable list.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// The event dependencies of a config entry; the config names none that the SDK reads.
public class EventDependencies {
    public static EventDependencies fromJson(JSONObject json, SdkEnvironment environment) {
        return new EventDependencies();
    }

    public void writeTo(JSONObject json) {
    }

    public List<Dependency> getEvents() {
        return Collections.emptyList();
    }
}
