/*
 * A self-typed RequestBuilder whose build passes the builder itself to the MetricFilter
 * constructor.
 */
package com.apptimize;

public abstract class MetricFilterBuilder<T extends MetricFilterBuilder<T>> extends RequestBuilder<T, MetricFilter> {
    public MetricFilterBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    public MetricFilter build() {
        return new MetricFilter(this);
    }
}
