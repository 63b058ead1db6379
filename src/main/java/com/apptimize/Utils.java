/*
 * Stateless helpers for casting maps, counting values and reading files, plus two static values:
 * the SDK version constant and the volatile app key, which callers read through getters.
 */
package com.apptimize;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// Static helpers.
class Utils {
    /**
     * Builds a new HashMap, casting each key to String and each value to type. A key that is not a
     * String, or a value not of type, throws ClassCastException partway through. Null values pass
     * the cast unchanged.
     */
    static <T> Map<String, T> castValues(Map<?, ?> map, Class<T> type) {
        Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

    /**
     * Counts the arguments that are not null. For example, (a, null, b) gives 2, and a call with
     * no arguments gives 0.
     */
    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    static boolean valuesEqual(Object a, Object b) {
        return JsonMapper.valuesEqual(a, b);
    }

    // Makes the image cache directory ready.
    static void configure(File directory) {
        directory.mkdirs();
    }

    // The file's text, or null when it cannot be read.
    static String readFile(File file) {
        try {
            // Decodes the whole file as UTF-8. Any IOException, including one for a missing file,
            // becomes null, so callers must check for null.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    static final String SDK_VERSION = "1.0.0";

    // The SDK's version, stored with the metadata it applied.
    static String getVersion() {
        return SDK_VERSION;
    }

    // The app key, once the SDK is set up.
    static volatile String appKey;

    /**
     * appKey is volatile, so a value written on one thread is seen by getAppKey on another.
     */
    static String getAppKey() {
        return appKey;
    }
}
