/*
 * Declares the two outcomes, enabled and disabled, that a sender reports to its listener.
 */
package com.apptimize;

// The service's answer to a request for the cross-process lock.
interface EventSenderListener {
    void onEnabled();

    void onDisabled();
}
