/*
 * Each helper answers one question by reflection, keeping no state and caching nothing between
 * calls.
 */
package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

// What the native hooking library is told of the class it calls back.
final class ClassInspector {
    private ClassInspector() {
    }

    // An int field of the object, looked up in its class and superclasses, private ones too.
    static int readIntField(Object object, String name) throws NoSuchFieldException, IllegalAccessException {
        // The object's own class is searched first, so its field hides a same-named one above;
        // getInt throws if the field can't widen to int, e.g. a long.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.getInt(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    // The class's full name as native code names it.
    static String describe(Class<?> type) {
        // E.g. com.apptimize.Foo becomes com/apptimize/Foo; a nested class keeps its $.
        return type.getName().replace('.', '/');
    }

    // The name of the class's public static method that native code calls, or null if it has none.
    static String resolve(SdkEnvironment config, Class<?> type) {
        // getDeclaredMethods skips inherited methods and has no set order, so with several
        // candidates any of them may be returned.
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers())) {
                return method.getName();
            }
        }
        return null;
    }
}
