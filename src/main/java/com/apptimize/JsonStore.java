package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface JsonStore {
    void clear();

    void reset();

    String getValue(String key);

    List<JSONObject> getEntries();

    int size();

    JSONObject getJson();
}
