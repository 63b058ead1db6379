/*
 * Concrete builder that closes the self-typed generic, so chained setters return this type.
 */
package com.apptimize;

final class DefaultValueFilterBuilder extends ValueFilterBuilder<DefaultValueFilterBuilder> {
    DefaultValueFilterBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    protected DefaultValueFilterBuilder self() {
        return this;
    }
}
