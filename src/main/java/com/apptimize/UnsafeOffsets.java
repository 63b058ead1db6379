/*
 * Five package-visible int fields with no logic, all starting at zero.
 */
package com.apptimize;

class UnsafeOffsets {
    int objectOffset;
    int classOffset;
    int arrayBaseOffset;
    int arrayIndexScale;
    int addressSize;
}
