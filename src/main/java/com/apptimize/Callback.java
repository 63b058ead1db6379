/*
 * A task with no arguments or result, run through invoke.
 */
package com.apptimize;

interface Callback {
    void invoke();
}
