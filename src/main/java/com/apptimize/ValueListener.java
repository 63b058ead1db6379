/*
 * A callback taking an existing value and its integer position.
 */
package com.apptimize;

public interface ValueListener {
    void apply(Object existingValue, int position);
}
