/*
 * Holds the call's name and the argument array as given, without copying it.
 */
package com.apptimize;

// The replicated call in progress on this thread.
class CallContext {
    final String name;
    final Object[] args;

    CallContext(String name, Object[] args) {
        this.name = name;
        this.args = args;
    }
}
