/*
 * A single static int in the package, starting at 0.
 */
package com.apptimize;

class VisitState {
    static int breakFlag;
}
