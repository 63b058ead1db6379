package com.apptimize;

import java.util.HashMap;
import java.util.Map;

// Static helpers.
class Clock {
    static <T> Map<String, T> castValues(Map<?, ?> map, Class<T> type) {
        Map<String, T> result = new HashMap<String, T>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), type.cast(entry.getValue()));
        }
        return result;
    }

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
}
