/*
 * Concrete builder that closes the self-typed generic, so chained setters return this type.
 */
package com.apptimize;

final class DefaultEventFilterBuilder extends EventFilterBuilder<DefaultEventFilterBuilder> {
    DefaultEventFilterBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    protected DefaultEventFilterBuilder self() {
        return this;
    }
}
