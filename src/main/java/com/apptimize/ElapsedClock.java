/*
 * Gives elapsed-realtime milliseconds and maps wall-clock instants onto that scale.
 */
package com.apptimize;

import android.os.SystemClock;

// Time since boot, which wall-clock changes do not move.
class ElapsedClock implements TimeSource {
    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }

    // Converts a wall-clock time to this clock's time.
    long toClockTime(long wallTime) {
        // Adds the current gap between the clocks. Example: wall clock 1,000,000 and elapsed
        // 50,000 map wall time 1,000,500 to 50,500.
        return wallTime - System.currentTimeMillis() + now();
    }
}
