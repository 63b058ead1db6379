/*
 * Each factory builds a variable with no declared value or qualifier, takes its type string from
 * the matching variable class, and returns whatever VariableRegistry.registerVar gives back.
 */
package com.apptimize;

// A dynamic variable the app declares, with the value it takes until the config gives one.
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final T defaultValue;
    final String declaredValue;
    final Object qualifier;

    ApptimizeVar(String name, String type, T defaultValue, String declaredValue, Object qualifier) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.declaredValue = declaredValue;
        this.qualifier = qualifier;
    }

    /**
     * defaultValue is kept exactly as passed, null included; nothing here checks name for null or
     * for an earlier registration.
     */
    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return VariableRegistry.registerVar(new ApptimizeVar<String>(name, StringValueVariable.TYPE, defaultValue, null, null));
    }

    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return VariableRegistry.registerVar(new ApptimizeVar<Boolean>(name, BooleanVariable.typeId(), defaultValue, null, null));
    }
}
