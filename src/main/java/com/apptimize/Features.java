/*
 * Holds one global switch, debugLogging, which is false until set.
 */
package com.apptimize;

public class Features {
    public static boolean debugLogging;
}
