/*
 * Holds one EventTransport reference in a package-visible field.
 */
package com.apptimize;

class ResetCallback {
    EventTransport outer;
}
