/*
 * Provider whose value is always the context's history; name takes part only when the provider
 * writes itself to JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config variable holding a URL template; its value is the list feed fetched from the built URLs.
 */
class VariableValueProperty extends Provider {
    String name;

    public VariableValueProperty(String name) {
        super(null);
        this.name = name;
    }

    @Override
    public Object getValue(ExperimentContext context) {
        // The name plays no part here, so every instance returns the same history for a given
        // context.
        return context.getHistory();
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put("", this.name);
    }
}
