/*
 * Holds a timestamp and a content string, both fixed at construction. Only classes in this package
 * can build one, because the constructor is package-private.
 */
package com.apptimize;

import java.util.Date;

// A snapshot file read at start: when it was written and what it holds.
public class ConfigSnapshot {
    private final Date timestamp;
    private final String content;

    ConfigSnapshot(Date timestamp, String content) {
        this.timestamp = timestamp;
        this.content = content;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }
}
