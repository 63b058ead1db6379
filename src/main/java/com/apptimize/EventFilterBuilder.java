package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;

public abstract class EventFilterBuilder<T extends EventFilterBuilder<T>> extends RequestBuilder<T, EventFilter> {
    private int count;
    private final Collection<Long> ids = new ArrayList<Long>();
    private final Collection<TimeInterval> items = new ArrayList<TimeInterval>();

    public EventFilterBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    public EventFilter build() {
        return new EventFilter(this);
    }

    static int _access$1500(EventFilterBuilder<?> builder) {
        return builder.count;
    }

    static Collection<Long> _access$1600(EventFilterBuilder<?> builder) {
        return builder.ids;
    }

    static Collection<TimeInterval> _access$1700(EventFilterBuilder<?> builder) {
        return builder.items;
    }
}
