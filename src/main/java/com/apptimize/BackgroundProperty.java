/*
 * Reading wraps the background as a state list and has the converter turn it into JSON; writing
 * converts JSON back and sets the resulting drawable as the background.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// A view's background as a state list; a plain background is a list of one state.
class BackgroundProperty implements ViewProperty<StateListDrawableInfo, View, JSONObject> {
    private final StateListDrawableConverter converter;

    BackgroundProperty(StateListDrawableConverter converter) {
        this.converter = converter;
    }

    @Override
    public String getName() {
        return "background";
    }

    @Override
    public Class<View> getViewType() {
        return View.class;
    }

    @Override
    public JSONObject getValue(View view) {
        final Drawable background = view.getBackground();
        StateListDrawable states;
        // A StateListDrawable is passed through as is, keeping its per-state drawables.
        if (background instanceof StateListDrawable) {
            states = (StateListDrawable) background;
        } else {
            states = new StateListDrawable();
            // A lone drawable is added under the empty state set, which matches every state; a
            // null background leaves the list empty.
            if (background != null) {
                states.addState(new int[0], background);
            }
        }
        return converter.convertBack(new StateListDrawableInfo(null, states, new ArrayList<int[]>()));
    }

    @Override
    public void setValue(View view, JSONObject value) throws JSONException {
        view.setBackground(converter.convert(value).getDrawable());
    }
}
