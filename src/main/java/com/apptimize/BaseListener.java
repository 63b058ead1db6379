/*
 * A marker type for listeners; it declares no methods of its own.
 */
package com.apptimize;

public interface BaseListener {
}
