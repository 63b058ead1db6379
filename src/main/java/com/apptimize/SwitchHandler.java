/*
 * A public marker interface that declares no methods.
 */
package com.apptimize;

public interface SwitchHandler {
}
