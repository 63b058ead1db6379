/*
 * blocked is volatile, so reads see writes made on other threads; it starts false.
 */
package com.apptimize;

public class NetworkPolicy {
    volatile boolean blocked;

    public boolean isNetworkBlocked() {
        return blocked;
    }
}
