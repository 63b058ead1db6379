/*
 * flags takes no input and always returns 0.
 */
package com.apptimize;

class NativeConfig {
    static int flags() {
        return 0;
    }
}
