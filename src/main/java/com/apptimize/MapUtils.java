/*
 * Two nulls are equal; a null and a map are not; otherwise Map.equals decides.
 */
package com.apptimize;

import java.util.Map;

class MapUtils {
    // Null-safe map equality.
    static boolean areEqual(Map<?, ?> first, Map<?, ?> second) {
        return first == null ? second == null : first.equals(second);
    }
}
