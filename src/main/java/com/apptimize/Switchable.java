/*
 * Contract for an object that reports whether it is enabled and accepts a SwitchHandler.
 */
package com.apptimize;

public interface Switchable {
    boolean isEnabled();

    void setHandler(SwitchHandler handler);
}
