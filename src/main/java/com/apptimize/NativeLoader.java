/*
 * isLoaded always returns false. initResult, nativeContext and services are declared with no
 * assignment here, so they start as null.
 */
package com.apptimize;

// Plain stand-in for the loader of the native hooking library, which cannot be built here:
// it loads nothing and reports that nothing is loaded, so the SDK goes on without hooks.
public class NativeLoader {
    static final String TAG = NativeLoader.class.getSimpleName();
    static Integer initResult;
    Object nativeContext;
    SdkEnvironment services;

    public static boolean isLoaded() {
        return false;
    }
}
