/*
 * Callbacks for a listener told when a test is accessed, by id, and of named events with their
 * data.
 */
package com.apptimize;

import java.util.Map;

public interface EventListener {
    void onTestAccessed(long testId);

    void onEvent(String eventName, EventData eventType, Map<String, Object> eventData);
}
