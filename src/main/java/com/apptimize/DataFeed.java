/*
 * Wraps a list of string-keyed maps; the getter returns the very list that was passed in, so
 * changes made to it show through.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

// The history entries that targeting conditions read.
public class DataFeed {
    private final List<Map<String, Object>> feeds;

    public DataFeed(List<Map<String, Object>> feeds) {
        this.feeds = feeds;
    }

    public List<Map<String, Object>> getFeeds() {
        return feeds;
    }
}
