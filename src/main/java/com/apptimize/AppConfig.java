/*
 * Reads the appKey field from a config object; getString throws JSONException when the field is
 * missing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class AppConfig {
    final String appKey;

    private AppConfig(String appKey) {
        this.appKey = appKey;
    }

    static AppConfig fromJson(JSONObject json) throws JSONException {
        return new AppConfig(json.getString("appKey"));
    }
}
