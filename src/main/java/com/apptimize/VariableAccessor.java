/*
 * Static reads of ApptimizeVar's fields, so other SDK code reaches them through one class.
 */
package com.apptimize;

// Reads the parts of an ApptimizeVar that the SDK needs.
final class VariableAccessor {
    private VariableAccessor() {
    }

    static String getKey(ApptimizeVar<?> var) {
        // Passes null as the middle argument of KeyFormatter.format, so the key is built from the
        // type and the name alone.
        return KeyFormatter.format(var.type, null, var.name);
    }

    static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    static Object getDefaultValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    static String getDeclaredValue(ApptimizeVar<?> var) {
        return var.declaredValue;
    }

    static Object getQualifier(ApptimizeVar<?> var) {
        return var.qualifier;
    }
}
