/*
 * Abstract source of one value: a subclass reads it from an ExperimentContext and writes its own
 * description into JSON. Logging does nothing and string values never compare as versions unless a
 * subclass overrides those hooks.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The source of the context value a Condition compares with its operand.
 */
abstract class Provider {
    Provider(Placeholder placeholder) {
    }

    public abstract Object getValue(ExperimentContext context);

    public abstract void writeTo(JSONObject json) throws JSONException;

    public void logValue() {
    }

    /**
     * A missing value is by default only logged through logValue, so overriding logValue changes
     * both paths.
     */
    public void onMissingValue() {
        logValue();
    }

    // True when string values compare part by part as numbers (versions).
    public boolean comparesAsVersion(ExperimentContext context) {
        return false;
    }
}
