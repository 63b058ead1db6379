/*
 * Lets an AppStateListener register to hear about changes in the app's state.
 */
package com.apptimize;

public interface Observable {
    void addListener(AppStateListener listener);
}
