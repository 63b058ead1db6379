/*
 * The constructor builds a fixed list: two text gravities, text color, and a background whose
 * state-list drawable converter uses the given context. findProperty and extractProperties walk
 * that list in registration order. They filter each entry by whether the view is an instance of
 * its view type.
 */
package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The properties that changes can set on views, by name.
public class ResourceLoader {
    private final List<ViewProperty<?, ?, ?>> properties = new ArrayList<ViewProperty<?, ?, ?>>();

    public ResourceLoader(ConverterContext context) {
        properties.add(TextGravity.START);
        properties.add(TextGravity.END);
        properties.add(new TextColorProperty());
        properties.add(new BackgroundProperty(new StateListDrawableConverter(context)));
    }

    // The property of that name which applies to the view, or null.
    public ViewProperty findProperty(View view, String name) {
        for (ViewProperty<?, ?, ?> property : properties) {
            // isInstance also accepts subclasses, so a property whose view type is TextView would
            // match a Button too; the first match in registration order wins.
            if (property.getName().equals(name) && property.getViewType().isInstance(view)) {
                return property;
            }
        }
        return null;
    }

    // The view's properties with their current values, skipping those whose value cannot be read.
    public JSONArray extractProperties(View view) {
        final JSONArray array = new JSONArray();
        for (ViewProperty property : properties) {
            if (!property.getViewType().isInstance(view)) {
                continue;
            }
            final Map<String, Object> entry = new HashMap<String, Object>();
            // ViewTracker reads the name and the value under its own keys, which are blank.
            entry.put("", property.getName());
            try {
                // A value that fails to convert or to wrap drops just this property; the others
                // are still reported.
                entry.put("", JSONObject.wrap(property.getValue(view)));
            } catch (JSONException | ValueConversionException e) {
                continue;
            }
            array.put(new JSONObject(entry));
        }
        return array;
    }
}
