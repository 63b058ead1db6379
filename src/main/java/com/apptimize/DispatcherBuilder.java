/*
 * withMethod makes each reflective method accessible as it is added and stores it by name. build()
 * wraps the target and those methods in an EventDispatcher and registers it with the shared
 * EventSink under the namespace.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Builds the EventDispatcher of a replicated store and registers it with this process's EventSink
// under a namespace that is the same in every process.
class DispatcherBuilder {
    private final SnapshotStore target;
    /**
     * A later withMethod call with the same name replaces the earlier method.
     */
    private final Map<String, Method> methods = new HashMap<String, Method>();

    DispatcherBuilder(SnapshotStore target) {
        this.target = target;
    }

    DispatcherBuilder withMethod(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    EventDispatcher build(Worker worker) {
        // The namespace is the target's class name, so two targets of one class use the same
        // namespace.
        String namespace = target.getClass().getName();
        EventDispatcher dispatcher = new EventDispatcher(target, EventSink.getInstance(), namespace, methods);
        EventSink.getInstance().register(namespace, dispatcher);
        return dispatcher;
    }
}
