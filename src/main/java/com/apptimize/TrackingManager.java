/*
 * Static recording entry points that each take a manager and a source. Every body is empty, so any
 * events, screens and batches passed in are dropped.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class TrackingManager {
    static void recordEvent(TrackingManager manager, Object source, String name, String value) {
    }

    static void recordScreen(TrackingManager manager, Object source, String name) {
    }

    static void recordBatch(TrackingManager manager, Object source, List<Constants> entries) {
    }

    static void recordJsonBatch(TrackingManager manager, Object source, List<JSONObject> entries) {
    }
}
