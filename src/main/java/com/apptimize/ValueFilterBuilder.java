/*
 * Self-typed builder base: the recursive bound on T lets each subclass name itself as
 * RequestBuilder's first type argument. build passes this builder, with its collected Version
 * values, to ValueFilter.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ValueFilterBuilder<T extends ValueFilterBuilder<T>> extends RequestBuilder<T, ValueFilter> {
    final Collection<Version> values = new ArrayList<Version>();

    public ValueFilterBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    public ValueFilter build() {
        return new ValueFilter(this);
    }
}
