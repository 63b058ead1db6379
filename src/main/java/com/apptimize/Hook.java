/*
 * Holds its own copy of the name-to-method map, so later binds on the builder do not change it.
 * call looks up a method by name and invokes it on the target through the worker. An unknown name
 * logs and returns without queueing anything; failures of the invocation are logged, not thrown,
 * since they happen later on the worker.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Calls a bound method of its target on the worker thread.
class Hook {
    private static final String TAG = Hook.class.getSimpleName();
    private final Object target;
    private final Map<String, Method> methods;
    private final Worker worker;

    Hook(Object target, Map<String, Method> methods, Worker worker) {
        this.target = target;
        this.methods = new HashMap<String, Method>(methods);
        this.worker = worker;
    }

    void call(String name, final Object... args) {
        final Method method = methods.get(name);
        if (method == null) {
            Logger.error(TAG, "No method " + name);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The varargs array becomes the method's parameter list.
                    method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    Logger.error(TAG, "Hook call failed: " + method, e);
                } catch (InvocationTargetException e) {
                    // Logs the method's own exception, unwrapped from the reflection wrapper.
                    Logger.error(TAG, "Hook call failed: " + method, e.getCause());
                }
            }
        });
    }
}
