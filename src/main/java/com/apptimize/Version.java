/*
 * Holds a private copy of a map of named parts and matches two instances part by part. compare
 * requires every part of this instance to appear in the other with an equal text form under a
 * given comparator, and scores a match by the number of parts. equals and hashCode use the map, so
 * equal instances work as hash keys.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// A map of named parts: an element of a view path (class name and index), or a version map of a condition.
public class Version {
    private final Map<String, Object> parts;

    public Version(Map<String, ?> parts) {
        // Copies the map, so later changes to the caller's map do not reach this instance.
        this.parts = new HashMap<String, Object>(parts);
    }

    public static JSONArray serialize(List<Version> versions) {
        final JSONArray array = new JSONArray();
        for (Version version : versions) {
            // new JSONObject(Map) turns each part into a JSON member, so a list of versions
            // becomes an array of objects.
            array.put(new JSONObject(version.parts));
        }
        return array;
    }

    // The number of parts of this that other matches under the comparator, or -1 if one is missing or differs.
    public int compare(Version other, Comparator<String> comparator) {
        for (Map.Entry<String, Object> part : parts.entrySet()) {
            final Object value = other.parts.get(part.getKey());
            // Values are compared through String.valueOf, so 2 and "2" match, and a null value in
            // other counts as missing. Extra parts in other are ignored. For example, {cls:A,
            // idx:2} against {cls:A, idx:2, x:1} gives 2, and an empty map always gives 0.
            if (value == null || comparator.compare(String.valueOf(part.getValue()), String.valueOf(value)) != 0) {
                return -1;
            }
        }
        return parts.size();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && parts.equals(((Version) other).parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }

    @Override
    public String toString() {
        return parts.toString();
    }
}
