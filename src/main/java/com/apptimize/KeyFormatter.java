/*
 * Subclasses write their fields through the protected toJson(JSONObject), and the public toJson
 * wraps that in a fresh object. fromJson reads such an object back by its type field. The static
 * format methods build and trim the slash-separated keys.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Base of the values a config carries; builds and shows the keys they are stored under.
public abstract class KeyFormatter {
    private static final String SEPARATOR = "/";
    static final String TYPE_KEY = "type";

    // The key of a variable: its type, then its name, then its qualifier if any.
    public static String format(String type, String qualifier, String name) {
        String key = type + SEPARATOR + name;
        // For example, type "t", name "n" and qualifier "q" give "t/n/q"; a null qualifier gives
        // "t/n".
        return qualifier == null ? key : key + SEPARATOR + qualifier;
    }

    // The key without its type, for display.
    public static String format(String key) {
        int index = key.indexOf(SEPARATOR);
        // Drops everything up to and including the first slash, so "t/n/q" becomes "n/q"; a key
        // without a slash comes back unchanged.
        return index < 0 ? key : key.substring(index + 1);
    }

    public static String describe(String key) {
        return "'" + format(key) + "'";
    }

    // Reads a value written by toJson(), choosing its class by the type it carries.
    static Object fromJson(JSONObject json, SdkEnvironment environment) throws JSONException {
        String type = json.optString(TYPE_KEY);
        if (StringValueVariable.TYPE.equals(type)) {
            return StringValueVariable.fromJson(json, EventDependencies.fromJson(json, environment), AttributeDependencies.fromJson(json, environment));
        }
        if (ListAttribute.TYPE.equals(type)) {
            return ListAttribute.fromJson(json);
        }
        // Any other type, including a missing one, is read as a BooleanVariable.
        return BooleanVariable.fromJson(json, EventDependencies.fromJson(json, environment), AttributeDependencies.fromJson(json, environment));
    }

    protected abstract void toJson(JSONObject json) throws JSONException;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            toJson(json);
        } catch (JSONException e) {
            // Rethrown unchecked, so the public toJson() declares no exception.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
