/*
 * toJson makes a new JSONObject and passes it down the chain writeExtendedJson, writeBaseJson,
 * writeFields. Each step is a hook that subclasses can override. The base writes nothing, so a
 * plain instance yields an empty object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the upload entries that RequestBuilders build.
 */
public abstract class Constants {
    public static int guardFlag;
    public static int breakFlag;
    public static int mode;
    public static int controlFlag;

    protected Constants(RequestBuilder<?, ?> builder) {
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        writeExtendedJson(json);
        return json;
    }

    /**
     * An override that does not call super skips writeBaseJson and writeFields, so their fields
     * are lost.
     */
    protected void writeExtendedJson(JSONObject json) throws JSONException {
        writeBaseJson(json);
    }

    protected void writeBaseJson(JSONObject json) throws JSONException {
        writeFields(json);
    }

    protected void writeFields(JSONObject json) throws JSONException {
    }
}
