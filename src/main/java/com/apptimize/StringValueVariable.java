/*
 * Builds a string variable from config JSON. The name is required, the value may be absent and
 * then becomes null, and a missing default flag reads as false.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A string variable as the config gives it.
public class StringValueVariable extends StringVariable {
    /**
     * getType returns this for every instance.
     */
    static final String TYPE = "string";

    public StringValueVariable(String keyName, String stringValue, boolean defaultValue, EventDependencies store, AttributeDependencies options) {
        super(keyName, stringValue, defaultValue, store, options);
    }

    static StringValueVariable fromJson(JSONObject json, EventDependencies store, AttributeDependencies options) throws JSONException {
        // getString throws JSONException when the name is missing. optString with a null fallback
        // gives null, not an empty string, when the value key StringVariable.keyName is absent.
        return new StringValueVariable(json.getString(NAME_KEY), json.optString(StringVariable.keyName, null), json.optBoolean(DEFAULT_KEY), store, options);
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
