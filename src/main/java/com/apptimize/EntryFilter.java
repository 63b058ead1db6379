/*
 * A single test on a map entry that returns true when the entry is unqualified.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    boolean isUnqualified(Map.Entry<String, Object> entry);
}
