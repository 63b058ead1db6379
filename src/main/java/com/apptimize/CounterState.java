/*
 * Holds one int counter that is read and written through static helpers, with setCount returning
 * the stored value; the constructor ignores its CounterAccess argument.
 */
package com.apptimize;

class CounterState {
    private int count;

    private CounterState() {
        this.count = 0;
    }

    CounterState(CounterAccess marker) {
        this();
    }

    static int getCount(CounterState state) {
        return state.count;
    }

    static int setCount(CounterState state, int count) {
        state.count = count;
        return count;
    }
}
