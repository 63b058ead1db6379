/*
 * Two-way conversion between a source type and a target type; either direction may throw
 * JSONException.
 */
package com.apptimize;

import org.json.JSONException;

public interface Converter<S, T> {
    T convert(S source) throws JSONException;

    S convertBack(T target) throws JSONException;

    Class<S> getSourceType();

    Class<? extends T> getTargetType();
}
