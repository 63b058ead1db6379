/*
 * Static entry points with no instances. invokeHooked takes the receiver, the method and up to
 * eight arguments and always returns null. hasActiveCalls always reports false.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Where the native hooking library's trampolines land (through ReflectInvoker). With no native library
// (see NativeLoader) no hook is installed, and the only call is ReflectInvoker's warm-up, without a method.
final class SdkBootstrap {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private SdkBootstrap() {
    }

    static Object invokeHooked(Object object, Method method, Object arg1, Object arg2, Object arg3, Object arg4,
                               Object arg5, Object arg6, Object arg7, Object arg8) {
        return null;
    }

    // Whether a hooked call is running on some thread; none ever is without the native library.
    static boolean hasActiveCalls() {
        return false;
    }
}
