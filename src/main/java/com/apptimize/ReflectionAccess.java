/*
 * A static-only holder whose enable takes the settings and leaves everything as it was.
 */
package com.apptimize;

// Access to framework internals for hooking; needed only where the native hooking library runs, which is
// never the case here (see NativeLoader), so nothing is lifted.
final class ReflectionAccess {
    private ReflectionAccess() {
    }

    static void enable(SdkEnvironment config) {
    }
}
