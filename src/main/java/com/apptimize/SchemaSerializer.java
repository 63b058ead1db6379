/*
 * Turns a class into its fully qualified name; serialize ignores the environment it is given.
 */
package com.apptimize;

class SchemaSerializer {
    static String serialize(SdkEnvironment config, Class<?> type) {
        return describe(type);
    }

    static String describe(Class<?> type) {
        return type.getName();
    }
}
