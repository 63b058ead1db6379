/*
 * A mutable holder of one untyped reference that callers can share and refill.
 */
package com.apptimize;

class ReferenceHolder {
    Object reference;
}
