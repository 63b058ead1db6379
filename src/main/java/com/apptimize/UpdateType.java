/*
 * Two update kinds: INSTANT_UPDATE and WINNER.
 */
package com.apptimize;

public enum UpdateType {
    INSTANT_UPDATE,
    WINNER
}
