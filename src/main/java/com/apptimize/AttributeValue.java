/*
 * Subclasses supply type and value; this class adds the JSON form, the display string and
 * equality, and getCurrentValue is getValue unless overridden.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A variable's value as the config gives it.
public abstract class AttributeValue extends KeyFormatter {
    // The blank JSON keys that BooleanVariable also reads for the name and the default flag.
    static final String NAME_KEY = "";
    static final String DEFAULT_KEY = "";

    protected final String name;
    private final boolean useDefault;
    private final EventDependencies store;
    private final AttributeDependencies options;

    public AttributeValue(String name, boolean useDefault, EventDependencies store, AttributeDependencies options) {
        this.name = name;
        this.useDefault = useDefault;
        this.store = store;
        this.options = options;
    }

    public abstract String getType();

    public abstract Object getValue();

    public Object getCurrentValue() {
        return getValue();
    }

    public boolean usesDefault() {
        return useDefault;
    }

    /**
     * E.g. "<formatted name> (<type>) = red"; a null value prints as "null".
     */
    public String getDisplayValue() {
        return formatDisplayValue(getType(), String.valueOf(getValue()), name);
    }

    protected static String formatDisplayValue(String type, String value, String name) {
        return format(name) + " (" + type + ") = " + value;
    }

    @Override
    protected void toJson(JSONObject json) throws JSONException {
        json.put(NAME_KEY, name);
        json.put(DEFAULT_KEY, useDefault);
        json.put(TYPE_KEY, getType());
        if (store != null) {
            store.writeTo(json);
        }
        if (options != null) {
            options.writeTo(json);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only exactly the same class can match; name, default flag and value decide, and the
        // dependency objects play no part.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AttributeValue other = (AttributeValue) o;
        return name.equals(other.name) && useDefault == other.useDefault
                && (getValue() == null ? other.getValue() == null : getValue().equals(other.getValue()));
    }

    @Override
    public int hashCode() {
        // Uses only name and value, which equal objects share, so it agrees with equals; name must
        // not be null here or in equals.
        return name.hashCode() * 31 + (getValue() == null ? 0 : getValue().hashCode());
    }
}
