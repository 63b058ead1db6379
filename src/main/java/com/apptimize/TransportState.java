/*
 * A one-value enum whose only constant is PENDING.
 */
package com.apptimize;

enum TransportState {
    PENDING
}
