/*
 * Builder for event payloads that adds a key, an event type and a parameter map to the shared
 * request settings; build() passes itself to the EventJsonPayload constructor. The new fields are
 * package-private, so code in this package reads them directly, and params keeps the caller's map.
 */
package com.apptimize;

import java.util.Map;

public abstract class KeyedBuilder<T extends KeyedBuilder<T>> extends RequestBuilder<T, EventJsonPayload> {
    public KeyedBuilder(RequestConfig config) {
        super(config);
    }

    String key;
    EventData eventType;
    Map<String, Object> params;

    public T setKey(String key) {
        this.key = key;

        return self();
    }

    public T setEventType(EventData eventType) {
        this.eventType = eventType;

        return self();
    }

    public T setParams(Map<String, Object> params) {
        this.params = params;

        return self();
    }

    @Override
    public EventJsonPayload build() {
        return new EventJsonPayload(this);
    }
}
