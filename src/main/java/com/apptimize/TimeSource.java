/*
 * One method, now, which returns the current time as a long.
 */
package com.apptimize;

public interface TimeSource {
    long now();
}
