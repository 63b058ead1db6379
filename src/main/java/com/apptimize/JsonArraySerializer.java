package com.apptimize;

import org.json.JSONArray;

public class JsonArraySerializer implements JsonSerializer<JSONArray> {
    final JsonSerializer<?> element;

    public JsonArraySerializer(JsonSerializer<?> element) {
        this.element = element;
    }
}
