/*
 * Static helpers only: resolveClassName returns its argument unchanged, getDefaultValue returns
 * null, and resolveClass looks the name up through Class.forName.
 */
package com.apptimize;

// Names and classes of views as path elements carry them.
final class ReflectUtils {
    private ReflectUtils() {
    }

    static String getDefaultValue() {
        return null;
    }

    static String resolveClassName(String className) {
        return className;
    }

    // The named class, or null when the app does not have it.
    static Object resolveClass(String className) {
        try {
            // Class.forName also initializes a class it loads, which runs its static initializers.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
