package com.apptimize;

import java.util.HashMap;

// The one attribute that setAttribute sets, as the map setAttributes takes.
class AttributeSetTask extends HashMap<String, Object> {
    final ExperimentManager manager;

    AttributeSetTask(ExperimentManager manager, String property, Object value) {
        this.manager = manager;
        put(property, value);
    }
}
