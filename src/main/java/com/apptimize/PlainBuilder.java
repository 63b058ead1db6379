/*
 * Adds nothing to the shared request settings; build() wraps this builder in a PlainResult.
 */
package com.apptimize;

public abstract class PlainBuilder<T extends PlainBuilder<T>> extends RequestBuilder<T, PlainResult> {
    public PlainBuilder(RequestConfig config) {
        super(config);
    }

    @Override
    public PlainResult build() {
        return new PlainResult(this);
    }
}
