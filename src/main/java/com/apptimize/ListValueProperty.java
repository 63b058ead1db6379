/*
 * When evaluated, looks its label up in the context's groups; when written to JSON, stores only
 * that label.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named set of the context's groups (experiment sets).
 */
class ListValueProperty extends Provider {
    private String label;

    public ListValueProperty(String label) {
        super(null);
        this.label = label;
    }

    @Override
    public Object getValue(ExperimentContext context) {
        return context.getGroups().get(this.label);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put("", this.label);
    }
}
