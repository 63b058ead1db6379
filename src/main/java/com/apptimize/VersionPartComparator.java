/*
 * Comparator for the text form of version parts, trying a numeric order first.
 */
package com.apptimize;

import java.util.Comparator;

/**
 * Orders version parts numerically when both are numbers, else as text.
 */
class VersionPartComparator implements Comparator<String> {
    VersionPartComparator() {
    }

    @Override
    public int compare(String first, String second) {
        try {
            // The order is numeric only when both values parse as long, so "10" sorts after "9".
            // If either fails to parse, both are compared as text. A null argument throws
            // NullPointerException in the text comparison.
            return Long.compare(Long.parseLong(first), Long.parseLong(second));
        } catch (NumberFormatException e) {
            return first.compareTo(second);
        }
    }
}
