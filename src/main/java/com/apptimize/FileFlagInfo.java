package com.apptimize;

import java.util.Date;

// A flag file's modification time and content.
class FileFlagInfo {
    private final Date timestamp;
    private final String content;

    FileFlagInfo(Date timestamp, String content, Placeholder placeholder) {
        this.timestamp = timestamp;
        this.content = content;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getContent() {
        return content;
    }
}
