package com.apptimize;

import java.util.Map;

public abstract class KeyedBuilder<T extends KeyedBuilder<T>> extends RequestBuilder<T, EventJsonPayload> {
    public KeyedBuilder(RequestConfig config) {
        super(config);
    }

    private String key;
    private EventData eventType;
    private Map<String, Object> params;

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

    static String _access$800(KeyedBuilder<?> builder) {
        return builder.key;
    }

    static EventData _access$900(KeyedBuilder<?> builder) {
        return builder.eventType;
    }

    static Map<String, Object> _access$1000(KeyedBuilder<?> builder) {
        return builder.params;
    }

    @Override
    public EventJsonPayload build() {
        return new EventJsonPayload(this);
    }
}
