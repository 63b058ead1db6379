/*
 * Declares a JsonSerializer of JSONArray with no members beyond its constructor.
 */
package com.apptimize;

import org.json.JSONArray;

public class JsonArraySerializer implements JsonSerializer<JSONArray> {
    public JsonArraySerializer(JsonSerializer<?> element) {
    }
}
