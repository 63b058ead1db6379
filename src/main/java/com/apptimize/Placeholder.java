/*
 * Package-private class with only an empty constructor and no state or behavior.
 */
package com.apptimize;

class Placeholder {
    Placeholder() {
    }
}
