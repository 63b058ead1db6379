/*
 * Always returns the same fixed build id held in this class.
 */
package com.apptimize;

// The id of this build of the SDK, which the server's safe-mode lists name.
class ClientId {
    private static final String BUILD_ID = "dev";

    static String get() {
        return BUILD_ID;
    }
}
