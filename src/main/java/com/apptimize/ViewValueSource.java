package com.apptimize;

import android.view.View;

import java.util.Map;

// The view a path element is resolved for, with its properties and their original values.
class ViewValueSource {
    final ResourceLoader extractor;
    final View view;
    final Map<ViewProperty<?, ?, ?>, Object> originals;

    ViewValueSource(ResourceLoader extractor, View view, Map<ViewProperty<?, ?, ?>, Object> originals) {
        this.extractor = extractor;
        this.view = view;
        this.originals = originals;
    }
}
