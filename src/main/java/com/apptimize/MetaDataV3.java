/*
 * Keeps the received JSON and reports type 0 with no names and no conditions, so nothing is
 * derived from it; fromJson wraps the object as it is.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// The legacy format-3 metadata, kept as it came; the SDK evaluates format 4 only.
public class MetaDataV3 extends MetaData {
    private final JSONObject json;

    private MetaDataV3(JSONObject json) {
        this.json = json;
    }

    public static MetaDataV3 fromJson(JSONObject json, SdkEnvironment provider) {
        return new MetaDataV3(json);
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // Re-parses the text, so callers get a separate copy and cannot change the stored object.
        return new JSONObject(json.toString());
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public List<String> getNames() {
        return Collections.emptyList();
    }

    @Override
    public List<RuleGroup> getConditions() {
        return Collections.emptyList();
    }
}
