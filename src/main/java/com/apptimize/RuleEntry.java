/*
 * A key paired with any JSON value; writeTo puts it into a target object, replacing whatever that
 * key held there.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One field of a rule group's JSON besides its actions.
class RuleEntry {
    private final String key;
    private final Object value;

    RuleEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    void writeTo(JSONObject json) throws JSONException {
        json.put(key, value);
    }
}
