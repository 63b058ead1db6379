package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K,V> extends LinkedHashMap<K,V> {
    final private int maxSize;

    /**
     * Create a new cache with the given maximum size
     * @param maxSize The maximum number of entries this cache should contain
     */
    public LruMap(int maxSize) {
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        return this.size() > this.maxSize;
    }
}
