/*
 * Holds a single package-wide static int, mode, which starts at zero.
 */
package com.apptimize;

class Toggles {
    static int mode;
}
