/*
 * A KeyedBuilder for event payloads, made from a request config.
 */
package com.apptimize;

class EventPayloadBuilder extends KeyedBuilder<EventPayloadBuilder> {
    EventPayloadBuilder(RequestConfig config) {
        super(config);
    }

    /**
     * Returns this so the base's chained calls keep this type.
     */
    @Override
    protected EventPayloadBuilder self() {
        return this;
    }
}
