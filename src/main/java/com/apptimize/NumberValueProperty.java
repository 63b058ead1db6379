/*
 * When evaluated, looks its id up in the context's properties; when serialized, writes only the
 * id. It passes null to the Provider constructor.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device property.
 */
class NumberValueProperty extends Provider {
    private String id;

    public NumberValueProperty(String id) {
        super(null);
        this.id = id;
    }

    @Override
    public Object getValue(ExperimentContext context) {
        return context.getProperties().get(this.id);
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        json.put("", this.id);
    }
}
