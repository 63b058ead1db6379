/*
 * The constructor does not keep the name, so all instances are alike.
 */
package com.apptimize;

// A flag item of a variant; the statics are opaque predicates, never set.
public class Flags {
    public static int mode;
    public static int breakFlag;
    public static int controlFlag;

    Flags(String name) {
    }
}
