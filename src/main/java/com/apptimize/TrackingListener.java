/*
 * Callbacks that receive tracked data as single name/value events, screen names, or batches of
 * Constants or JSON objects.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface TrackingListener extends BaseListener {
    void recordBatch(List<Constants> jobs);

    void recordEvent(String name, String value);

    void recordJsonBatch(List<JSONObject> events);

    void recordScreen(String name);
}
