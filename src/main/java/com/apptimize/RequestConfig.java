/*
 * Four plain constants, DEFAULT and three filter kinds, with no fields or behavior.
 */
package com.apptimize;

/**
 * The kind of entry a RequestBuilder builds.
 */
public enum RequestConfig {
    DEFAULT,
    eventFilter,
    metricFilter,
    valueFilter
}
