package com.apptimize;

class TimeInterval {
    final IntervalTracker owner;
    long startMillis;
    long endMillis;

    TimeInterval(IntervalTracker owner, long startMillis, long endMillis) {
        this.owner = owner;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
