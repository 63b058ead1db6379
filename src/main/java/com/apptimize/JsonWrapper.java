/*
 * Exposes a JSONObject as a JsonNode, returning the stored object itself from getJson.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonWrapper extends JsonNode {
    private JSONObject json;

    private JsonWrapper(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

}
