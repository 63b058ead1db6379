/*
 * Property "age" with value 30 gives the one-entry map {age=30}.
 */
package com.apptimize;

import java.util.HashMap;

// The one attribute that setAttribute sets, as the map setAttributes takes.
class AttributeSetTask extends HashMap<String, Object> {
    AttributeSetTask(ExperimentManager manager, String property, Object value) {
        put(property, value);
    }
}
