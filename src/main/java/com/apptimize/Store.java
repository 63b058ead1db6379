package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// The event dependencies of a config entry; the config names none that the SDK reads.
public class Store {
    public static Store fromJson(JSONObject json, ConfigProvider environment) {
        return new Store();
    }

    public void writeTo(JSONObject json) {
    }

    public List<Dependency> getEvents() {
        return Collections.emptyList();
    }
}
