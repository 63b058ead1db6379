/*
 * Collects named methods for an EventStore and builds an Uploader over them for a given worker.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class UploaderBuilder {
    private final EventStore target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    UploaderBuilder(EventStore target) {
        this.target = target;
    }

    UploaderBuilder withMethod(String name, Method method) {
        // setAccessible lets private methods be called. A name given twice keeps the method given
        // last.
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    Uploader build(Worker worker) {
        // Hands this builder's own map to the Uploader.
        return new Uploader(target, methods, worker);
    }
}
