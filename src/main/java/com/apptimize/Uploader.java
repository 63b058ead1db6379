package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

// Runs a named method of the store later on the worker thread.
class Uploader {
    private static final String TAG = Uploader.class.getSimpleName();

    private final EventStore target;
    private final Map<String, Method> methods;
    private final Worker worker;

    Uploader(EventStore target, Map<String, Method> methods, Worker worker) {
        this.target = target;
        this.methods = methods;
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
                    method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    Logger.error(TAG, method.getName(), e);
                } catch (InvocationTargetException e) {
                    Logger.error(TAG, method.getName(), e);
                }
            }
        });
    }
}
