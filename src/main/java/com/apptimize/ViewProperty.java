/*
 * Typed reading and writing of one named view property. Both directions may throw JSONException or
 * ValueConversionException when a value cannot be converted.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;

// A property of a view that changes can set: V its value on the view, W the view type, S its JSON form.
public interface ViewProperty<V, W extends View, S> {
    String getName();

    Class<W> getViewType();

    S getValue(W view) throws JSONException, ValueConversionException;

    void setValue(W view, S value) throws JSONException, ValueConversionException;
}
