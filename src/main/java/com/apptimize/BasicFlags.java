/*
 * A Flags built from a name, adding no behaviour of its own.
 */
package com.apptimize;

public class BasicFlags extends Flags {
    BasicFlags(String name) {
        super(name);
    }
}
