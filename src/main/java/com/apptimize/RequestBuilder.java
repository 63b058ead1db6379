/*
 * Base for fluent request builders: T is the concrete subclass that every setter returns through
 * self(), and E is the result type that build() produces. It holds the common request settings,
 * each 0 or null until set, plus a fixed RequestConfig. Because builders are Serializable, one
 * serializes only if its config and extras values can be serialized too.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T, E>, E extends Constants> implements Serializable {
    private String name;
    private long timeout;
    private long delay;
    private long interval;
    private long maxSize;
    private long retries;

    private Map<String, Object> extras;

    private final RequestConfig config;

    private static final long serialVersionUID = 0;

    /**
     * Subclasses return this, typed as T, so chained calls keep the subclass's own setters
     * available.
     */
    protected abstract T self();

    public RequestBuilder(RequestConfig config) {
        this.config = config;
    }

    public RequestConfig getConfig() {
        return this.config;
    }

    public T setName(String name) {
        this.name = name;

        return self();
    }

    public T setTimeout(long timeout) {
        this.timeout = timeout;

        return self();
    }

    public T setDelay(long delay) {
        this.delay = delay;

        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;

        return self();
    }

    public T setMaxSize(long maxSize) {
        this.maxSize = maxSize;

        return self();
    }

    public T setRetries(long retries) {
        this.retries = retries;

        return self();
    }

    public T setExtras(Map<String, Object> extras) {
        // The map is kept by reference, so the caller's later changes show through getExtras.
        this.extras = extras;

        return self();
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public abstract E build();

    public long getInterval() {
        return interval;
    }

    public long getMaxSize() {
        return maxSize;
    }
}
