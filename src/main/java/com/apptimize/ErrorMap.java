/*
 * A map holding an error code and its details under two fixed keys from the string table, filled
 * once in the constructor, which also keeps the recorder and both raw values as fields.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorMap extends HashMap<String, Object> {
    final EventRecorder recorder;
    final String errorCode;
    final String details;
    private static final String[] STRINGS;

    static {
        // Strings are stored XOR-encoded with a rotating five-value key
        char[] key = {122, 84, 82, 92, 95};
        String[] encoded = {"", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % 5]);
            }
            STRINGS[i] = new String(chars).intern();
        }
    }

    ErrorMap(EventRecorder recorder, String errorCode, String details) {
        boolean topByte = Logger.enabled;
        this.recorder = recorder;
        this.errorCode = errorCode;
        this.details = details;
        this.put(STRINGS[0], this.errorCode);
        this.put(STRINGS[1], this.details);
        // Changes shared state: when BaseTask.count is nonzero, each construction inverts the
        // global Logger.enabled.
        if (BaseTask.count != 0) {
            Logger.enabled = !topByte;
        }

    }
}
