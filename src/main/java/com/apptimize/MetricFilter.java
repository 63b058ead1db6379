/*
 * A filter with no fields of its own: the constructor only passes the builder to Constants, and
 * writeFields adds nothing to the JSON.
 */
package com.apptimize;

import org.json.JSONObject;

class MetricFilter extends Constants
{

    public static MetricFilterBuilder<?> createDefault() {
        return new DefaultMetricFilterBuilder(RequestConfig.metricFilter);
    }

    protected MetricFilter(final MetricFilterBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeFields(final JSONObject json) {
    }
}
