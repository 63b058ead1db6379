/*
 * An empty interface that declares no methods.
 */
package com.apptimize;

public interface AppStateProvider {
}
