/*
 * Passes the property's name and the method to DebugLogger.logWithStack; the class can't be
 * instantiated.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Debug trace of the hooked setter calls that reach a tracked view.
final class CallTracer {
    private CallTracer() {
    }

    static void trace(ViewProperty property, Method method) {
        DebugLogger.logWithStack(property.getName(), method);
    }
}
