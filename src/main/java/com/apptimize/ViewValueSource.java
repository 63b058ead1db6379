/*
 * The constructor takes a resource loader, a view and a map of original values, and keeps none of
 * them.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

// The view a path element is resolved for; resolving reads nothing of it.
class ViewValueSource {
    ViewValueSource(ResourceLoader extractor, View view, Map<ViewProperty<?, ?, ?>, Object> originals) {
    }
}
