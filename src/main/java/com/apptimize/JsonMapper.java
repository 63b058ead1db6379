/*
 * toMap and unwrap walk a JSON tree recursively through toValue, turning nested objects into
 * HashMaps, arrays into ArrayLists and JSONObject.NULL into null. fromMap and fromList go the
 * other way through the org.json constructors, and valuesEqual compares values loosely.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Converts between org.json values and plain (Serializable) maps and lists.
class JsonMapper {
    static Map<Object, Object> toMap(JSONObject json) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    static List<?> unwrap(JSONArray json) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < json.length(); i++) {
            list.add(toValue(json.opt(i)));
        }
        return list;
    }

    static JSONObject fromMap(Map<?, ?> map) throws JSONException {
        return new JSONObject(map);
    }

    static JSONArray fromList(List<?> list) {
        return new JSONArray(list);
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare by their double value, so Integer 1 equals Double 1.0.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof JSONObject || a instanceof JSONArray) {
            // JSON containers compare by their serialized text, so a String b holding the same
            // text also matches.
            return b != null && a.toString().equals(b.toString());
        }
        return a == null ? b == null : a.equals(b);
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return unwrap((JSONArray) value);
        }
        // JSON null becomes Java null, which both HashMap and ArrayList accept.
        return value == JSONObject.NULL ? null : value;
    }
}
