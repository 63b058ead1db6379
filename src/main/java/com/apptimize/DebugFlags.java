/*
 * Global switches held in public static fields, all false until something sets them.
 */
package com.apptimize;

public class DebugFlags {
    public static boolean loggingEnabled;

    public static boolean verbose;

    public static boolean threadChecksEnabled;

    public static boolean useExternalStorage;

    public static boolean traceCalls;
}
