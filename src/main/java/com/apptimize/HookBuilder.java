/*
 * Collects methods under names and builds Hooks from them. Each bind makes its method accessible,
 * so private methods can be invoked by reflection. A second bind under the same name replaces the
 * first, bind returns the builder for chaining, and build can be called again, since each Hook
 * copies the map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Builds a Hook: methods of the target bound by name, run on the given worker.
class HookBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    HookBuilder(Object target) {
        this.target = target;
    }

    HookBuilder bind(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    Hook build(Worker worker) {
        return new Hook(target, methods, worker);
    }
}
