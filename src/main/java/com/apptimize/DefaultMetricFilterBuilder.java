/*
 * Concrete builder that closes the self-typed generic, so chained setters return this exact type.
 */
package com.apptimize;

final class DefaultMetricFilterBuilder extends MetricFilterBuilder<DefaultMetricFilterBuilder> {
    DefaultMetricFilterBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    protected DefaultMetricFilterBuilder self() {
        return this;
    }
}
