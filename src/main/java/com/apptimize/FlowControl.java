/*
 * Holds one static boolean, false until set.
 */
package com.apptimize;

class FlowControl {
    static boolean flag;
}
