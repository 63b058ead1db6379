package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonNode {
    public JSONObject getJson() {
        return null;
    }

    public JSONObject toJson() throws JSONException {
        return getJson();
    }
}
