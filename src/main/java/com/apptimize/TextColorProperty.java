/*
 * Reads and writes a TextView's text color as JSON through ArgbColorConverter. getValue turns the
 * current color into JSON, and setValue turns JSON back into a color int.
 */
package com.apptimize;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

class TextColorProperty implements ViewProperty<Integer, TextView, JSONObject> {
    private final ArgbColorConverter converter = new ArgbColorConverter();

    @Override
    public String getName() {
        return "textColor";
    }

    @Override
    public Class<TextView> getViewType() {
        return TextView.class;
    }

    @Override
    public JSONObject getValue(TextView view) throws JSONException {
        // getCurrentTextColor gives the color for the view's current drawable state, not the whole
        // color state list.
        return converter.convertBack(view.getCurrentTextColor());
    }

    @Override
    public void setValue(TextView view, JSONObject value) throws JSONException {
        // Setting an int color replaces any color state list with that single color.
        view.setTextColor(converter.convert(value));
    }
}
