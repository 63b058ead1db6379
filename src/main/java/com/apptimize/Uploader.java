/*
 * Adds nothing to Hook; it only fixes the target type to EventStore.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

// Runs a named method of the results store later on the worker thread.
class Uploader extends Hook {
    Uploader(EventStore target, Map<String, Method> methods, Worker worker) {
        super(target, methods, worker);
    }
}
