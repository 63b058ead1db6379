/*
 * Fills a map with the exception's class name, its message, which may be null, and its stack trace
 * as text; the recorder is not kept.
 */
package com.apptimize;

import java.util.HashMap;

// The data of a diagnostic event about an exception.
class ExceptionData extends HashMap<String, Object> {
    ExceptionData(EventRecorder recorder, Exception source) {
        put("exception", source.getClass().getName());
        put("message", source.getMessage());
        put("stackTrace", Logger.getStackTraceString(source));
    }
}
