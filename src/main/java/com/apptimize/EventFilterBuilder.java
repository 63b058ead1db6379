/*
 * T is the concrete builder, which lets chained calls return it. build hands this builder, with
 * its count, ids and items as they stand at that moment, to a new EventFilter.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;

public abstract class EventFilterBuilder<T extends EventFilterBuilder<T>> extends RequestBuilder<T, EventFilter> {
    int count;
    final Collection<Long> ids = new ArrayList<Long>();
    final Collection<TimeInterval> items = new ArrayList<TimeInterval>();

    public EventFilterBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    public EventFilter build() {
        return new EventFilter(this);
    }
}
