/*
 * Passes an object, a Method and eight argument slots unchanged to SdkBootstrap.invokeHooked and
 * returns whatever that call returns.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ReflectInvoker {
    public static Object invoke(Object object, Method method, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) {
        return SdkBootstrap.invokeHooked(object, method, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
