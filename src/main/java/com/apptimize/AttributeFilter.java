/*
 * Set.add returns false for a name seen before, so accepts is true only once per name.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

// Lets each variable be set once: the first winner or instant update that gives it wins.
class AttributeFilter extends MatchCriteria {
    private final Set<String> names = new HashSet<>();

    boolean accepts(String name) {
        return names.add(name);
    }
}
