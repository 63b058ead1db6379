package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder-style setup options: each setter returns this so calls chain, and setup reads the log
 * level and the two URLs through the getters. The log level defaults to WARNING; the device name
 * and the URLs start null. Flags live in a map guarded by the object's lock, so setFlag and
 * isFlagSet may be called from different threads.
 */
public class ApptimizeOptions {
    public enum LogLevel {
        /**
         * Each level carries a one-letter tag, returned by getTag.
         */
        VERBOSE("V"),
        DEBUG("D"),
        INFO("I"),
        WARNING("W"),
        ERROR("E");

        private final String tag;

        LogLevel(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private String deviceName;
    /**
     * When this is left null, ApiClient resolves against no base, so only absolute addresses work.
     */
    private String serverUrl;
    private String dashboardUrl;
    private LogLevel logLevel = LogLevel.WARNING;
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    // The base address of the SDK's servers.
    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    // The dashboard's web socket address.
    public ApptimizeOptions setDashboardUrl(String dashboardUrl) {
        this.dashboardUrl = dashboardUrl;
        return this;
    }

    public String getDashboardUrl() {
        return dashboardUrl;
    }

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Setting a flag again replaces its earlier value.
     */
    public synchronized ApptimizeOptions setFlag(String name, boolean value) {
        flags.put(name, value);
        return this;
    }

    // A flag option by name; false when never set.
    public synchronized boolean isFlagSet(String name) {
        return Boolean.TRUE.equals(flags.get(name));
    }
}
