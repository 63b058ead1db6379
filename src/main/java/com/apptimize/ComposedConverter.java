/*
 * Chains two converters into one: convert passes the source through inner and feeds that result to
 * outer, while convertBack undoes them in reverse order, outer first, then inner.
 */
package com.apptimize;

import org.json.JSONException;

public class ComposedConverter<R,S,T> implements Converter<R,T> {
    private Converter<S,T> outer;
    private Converter<R,S> inner;

    private ComposedConverter(Converter<S, T> outer, Converter<R, S> inner) {
        this.outer = outer;
        this.inner = inner;
    }

    static public <R,S,T> ComposedConverter<R,S,T> compose(Converter<S, T> outer, Converter<R, S> inner) {
        return new ComposedConverter<>(outer,inner);
    }

    @Override
    public T convert(R source) throws JSONException {
        // inner maps R to S and outer maps S to T, so inner must run first; a JSONException from
        // either stage propagates unchanged.
        return this.outer.convert(this.inner.convert(source));
    }

    @Override
    public R convertBack(T target) throws JSONException {
        return this.inner.convertBack(this.outer.convertBack(target));
    }

    @Override
    public Class<R> getSourceType() {
        // The composed source type is inner's and the target type is outer's, since those are the
        // two ends of the chain.
        return this.inner.getSourceType();
    }

    @Override
    public Class<? extends T> getTargetType() {
        return this.outer.getTargetType();
    }
}
