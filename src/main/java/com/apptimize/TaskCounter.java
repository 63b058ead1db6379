/*
 * Holds one package-wide static int, count, which starts at zero.
 */
package com.apptimize;

class TaskCounter {
    static int count;
}
