/*
 * Adds a start time, an end time and a maximum age, each 0 until set, to the shared request
 * settings. build() creates a TimedResult from this builder, and the setters chain through self()
 * like those of the base class.
 */
package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends RequestBuilder<T, TimedResult> {
    private long startTime;
    private long endTime;
    private long maxAge;

    public TimedBuilder(RequestConfig config) {
        super(config);
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;

        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;

        return self();
    }

    public T setMaxAge(long maxAge) {
        this.maxAge = maxAge;

        return self();
    }

    @Override
    public TimedResult build() {
        return new TimedResult(this);
    }
}
