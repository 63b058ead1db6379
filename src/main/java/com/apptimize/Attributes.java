/*
 * getValues copies, but the given map is kept as is, so its owner's later changes show through.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// The attributes the app stores for targeting.
public class Attributes {
    private final Map<String, Object> values;

    public Attributes(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return new HashMap<String, Object>(values);
    }

    public Object getAttribute(String name) {
        return values.get(name);
    }

    /**
     * Tells a name stored with a null value from an absent one; getAttribute returns null for
     * both.
     */
    public boolean hasAttribute(String name) {
        return values.containsKey(name);
    }
}
