/*
 * Beside hooking and unhooking single methods by hook index, implementers report support,
 * availability and version, and take initialize and shutdown calls.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

// Installs hooks on methods, so that calls to them come back through ReflectInvoker.
public interface MethodHooker {
    void hook(Method method, int hookIndex, boolean flag);

    void unhook(Method method);

    boolean isSupported();

    boolean isAvailable();

    void shutdown();

    String getVersion();

    boolean initialize(Context context, boolean flag);
}
