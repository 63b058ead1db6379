/*
 * A HashMap that holds the given message under the "message" key.
 */
package com.apptimize;

import java.util.HashMap;

// The data of a diagnostic message.
class MessageData extends HashMap<String, Object> {
    MessageData(EventRecorder recorder, String message) {
        put("message", message);
    }
}
