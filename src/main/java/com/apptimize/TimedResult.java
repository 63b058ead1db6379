/*
 * Adds nothing to Constants; it only passes a TimedBuilder on to the parent constructor.
 */
package com.apptimize;

class TimedResult extends Constants {
    TimedResult(TimedBuilder<?> builder) {
        super(builder);
    }
}
