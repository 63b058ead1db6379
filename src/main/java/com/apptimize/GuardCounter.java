/*
 * Holds one static int counter, zero until changed.
 */
package com.apptimize;

class GuardCounter {
    static int count;
}
