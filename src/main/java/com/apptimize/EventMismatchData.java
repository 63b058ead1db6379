/*
 * Collects the fields of a checksum mismatch into a map: namespace, method name, the arguments as
 * one string, and the expected and actual checksums.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

// The data of a replicated call whose result differs from the checksum sent with it.
class EventMismatchData extends HashMap<String, Object> {
    /**
     * The sender is not kept; this overload only delegates.
     */
    EventMismatchData(ServiceEventSender sender, String namespace, String name, Object[] args, long expected, long actual) {
        this(namespace, name, args, expected, actual);
    }

    EventMismatchData(String namespace, String name, Object[] args, long expected, long actual) {
        put("namespace", namespace);
        put("name", name);
        // Arrays.toString renders the arguments as text, such as "[1, a]", or "null" for a null
        // array.
        put("args", Arrays.toString(args));
        put("expected", expected);
        put("actual", actual);
    }
}
