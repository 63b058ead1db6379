/*
 * Every instance is alike: fromJson ignores its arguments, writeTo adds no keys to the object, and
 * getAttributes returns the shared empty list, which rejects changes.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// The attribute dependencies of a config entry; the config names none that the SDK reads.
public class AttributeDependencies {
    public static AttributeDependencies fromJson(JSONObject json, SdkEnvironment environment) {
        return new AttributeDependencies();
    }

    public void writeTo(JSONObject json) {
    }

    public List<Dependency> getAttributes() {
        return Collections.emptyList();
    }
}
