/*
 * The default methods give every implementer empty, immutable dependency lists, so only types that
 * have dependencies need to override them.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

// A config node and the events and attributes it depends on; none unless it says so.
public interface Identifiable {
    default List<Dependency> getEvents() {
        return Collections.emptyList();
    }

    default List<Dependency> getAttributes() {
        return Collections.emptyList();
    }
}
