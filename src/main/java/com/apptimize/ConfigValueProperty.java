/*
 * Reads one variable from the context's store by its path, and writes that path into JSON under an
 * empty-string key; the environment argument is not kept.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config variable, by path.
 */
class ConfigValueProperty extends Provider {
    private String path;

    public ConfigValueProperty(String path, SdkEnvironment environment) {
        super(null);
        this.path = path;
    }

    @Override
    public Object getValue(ExperimentContext context) {
        return context.getStore().getVariables().get(this.path);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put("", this.path);
    }
}
